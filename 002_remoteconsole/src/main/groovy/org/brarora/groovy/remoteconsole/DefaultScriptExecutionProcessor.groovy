package org.brarora.groovy.remoteconsole

/**
 * Simple <b>ScriptExecutionProcessor</b> implementation that is used by default
 * to collect all the output of script execution.
 *
 */
public class DefaultScriptExecutionProcessor implements ScriptExecutionProcessor {

    private outputLines = []
    private outputErrorLines = []
    private errorLines = []
    private resultLines = []

    void startOutput() {
        // do nothing
    }

    void processOutputLine(String outputLine) {
        outputLines << outputLine
    }

    void processOutputErrorLine(String outputErrorLine) {
        outputErrorLines << outputErrorLine
    }

    void endOutput() {
        // do nothing
    }

    void startError() {
        // do nothing
    }

    void processErrorLine(String errorLine) {
        errorLines << errorLine
    }

    void endError() {
        // do nothing
    }

    void startResult() {
        // do nothing
    }

    void processResultLine(String resultLine) {
        resultLines << resultLine
    }

    void endResult() {
        // do nothing
    }

    String getOutputText() {
        outputLines.join('\n')
    }

    String getOutputErrorText() {
        outputErrorLines.join('\n')
    }

    String getErrorText() {
        errorLines.join('\n')
    }

    String getResultText() {
        resultLines.join('\n')
    }
}
