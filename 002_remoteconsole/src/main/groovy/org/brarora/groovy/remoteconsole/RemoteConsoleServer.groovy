/*
 * Listens on a port and, for each connection, reads the XML request that RemoteConsoleClient
 * writes, runs its selected script with the full script's imports in an AutoImportsGroovyShell, and
 * streams back what the script prints, each line ended by a suffix that tells output from error
 * output, then the return separator and the result, or the error separator and the stack trace.
 */
package org.brarora.groovy.remoteconsole

import org.brarora.groovy.autoimports.AutoImportsGroovyShell

/**
 * Remote Shell Server that executes the scripts sent by a
 * {@link RemoteConsoleClient Remote Shell Client}
 *
 * @see RemoteConsoleClient
 * @see ShellConfigurationFactory
 */
class RemoteConsoleServer {

    public static final String END_LINE_OUTPUT_SUFFIX = '[[END_LINE_OUTPUT]]'
    public static final String END_LINE_ERROR_SUFFIX = '[[END_LINE_ERROR]]'

    int port

    ShellConfigurationFactory shellConfigurationFactory

    /**
     * Used for the request reader and everything written back
     */
    String encoding = System.getProperty('file.encoding')

    private ServerSocket serverSocket

    private Thread acceptThread

    // the connection's streams, for what the script of the current thread prints
    private InheritableThreadLocal<OutputStream> connectionOut = new InheritableThreadLocal<>()
    private InheritableThreadLocal<OutputStream> connectionErr = new InheritableThreadLocal<>()

    private PrintStream systemOut
    private PrintStream systemErr

    RemoteConsoleServer(int port) {
        this.port = port
    }

    /**
     * Opens the port and accepts connections on a thread of its own, each served on a new thread
     */
    void start() {
        serverSocket = new ServerSocket(port)
        systemOut = System.out
        systemErr = System.err
        System.out = dispatchingStream(connectionOut, systemOut)
        System.err = dispatchingStream(connectionErr, systemErr)

        acceptThread = Thread.start {
            while (!serverSocket.closed) {
                try {
                    def socket = serverSocket.accept()
                    Thread.start { serve(socket) }
                } catch (SocketException e) {
                    // the server socket was closed by stop
                }
            }
        }
    }

    /**
     * Closes the port, once the accepting thread has let go of it
     */
    void stop() {
        serverSocket.close()
        acceptThread.join()
        System.out = systemOut
        System.err = systemErr
    }

    // writes to the stream that the current thread's connection set, else to the given one
    private PrintStream dispatchingStream(ThreadLocal<OutputStream> connectionStream, OutputStream otherwise) {
        new PrintStream(new OutputStream() {
            void write(int b) { (connectionStream.get() ?: otherwise).write(b) }

            void write(byte[] b, int off, int len) { (connectionStream.get() ?: otherwise).write(b, off, len) }

            void flush() { (connectionStream.get() ?: otherwise).flush() }
        }, true, encoding)
    }

    private void serve(Socket socket) {
        socket.withStreams { inputStream, outputStream ->
            def inReader = new BufferedReader(new InputStreamReader(inputStream, encoding))
            def request = new StringBuilder()
            def line
            // the client keeps its side open for the reply, so read only up to the closing tag
            while ((line = inReader.readLine()) != null) {
                request << line << '\n'
                if (line.trim().endsWith('</execute>')) break
            }
            def execute = new XmlSlurper().parseText(request.toString())
            def options = [:]
            execute.options.option.each { options[it.@name.text()] = it.@value.text() }

            def lastByte = (int) (char) '\n'
            def replyStream = new FilterOutputStream(new BufferedOutputStream(outputStream)) {
                void write(int b) {
                    lastByte = b
                    super.write(b)
                }
            }
            def outWriter = new PrintWriter(new OutputStreamWriter(replyStream, encoding))
            connectionOut.set(new EndLineFilterOutputStream(replyStream, END_LINE_OUTPUT_SUFFIX))
            connectionErr.set(new EndLineFilterOutputStream(replyStream, END_LINE_ERROR_SUFFIX))
            try {
                def configuration = shellConfigurationFactory.createShellConfiguration(options)
                def shell = new AutoImportsGroovyShell(configuration.classLoader, configuration.binding)
                def result = shell.runSelected(execute.fullScript.text(), execute.selectedScript.text(), 'RemoteScript.groovy', [])
                endOutput(lastByte)
                outWriter.println(execute.returnSeparator.text())
                outWriter.print(String.valueOf(result))
            } catch (Throwable e) {
                endOutput(lastByte)
                outWriter.println(execute.errorSeparator.text())
                outWriter.print(RemoteConsoleClient.stackTraceToString(e))
            } finally {
                connectionOut.remove()
                connectionErr.remove()
                outWriter.flush()
            }
        }
    }

    // ends an unfinished last line of output, so that the separator stands on a line of its own
    private void endOutput(int lastByte) {
        System.out.flush()
        System.err.flush()
        if (lastByte != (int) (char) '\n') {
            connectionOut.get().write((int) (char) '\n')
        }
    }
}
