/*
 * Wraps an output stream and rewrites line endings as bytes pass through, adding a fixed suffix
 * before each line feed; the last byte seen is kept between calls.
 */
package org.brarora.groovy.remoteconsole

class EndLineFilterOutputStream extends FilterOutputStream {

    String endLineSuffix

    def previousChar

    EndLineFilterOutputStream(OutputStream out, String endLineSuffix) {
        super(out)
        this.endLineSuffix = endLineSuffix
    }

    // Writes the suffix before every line feed; a carriage return is held back
    // and only written again right before the line feed that follows it.
    @Override
    void write(int b) {

        if (b == '\n') {
            // The suffix is encoded with the platform default charset.
            endLineSuffix.getBytes().each { super.write(it) }
            if (previousChar == '\r') {
                super.write((int) (char) '\r')
            }
            super.write((int) (char) '\n')
            previousChar = b
        }
        else {
            if (b != '\r') {
                super.write(b)
            }
            // Carriage returns are recorded here too, so the next line feed can tell that one came
            // just before it.
            previousChar = b
        }

    }

}
