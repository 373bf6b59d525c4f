/*
 * Sends a Groovy script to a remote console server over a socket and streams the reply into a
 * ScriptExecutionProcessor. The execute overloads fill in defaults and delegate to doExecute,
 * which resolves host and port, writes an XML request, then reads the reply in phases: tagged
 * output lines until a separator, then either an error section or result lines until the stream
 * ends. The running flag and the socket are shared with isRunning and stop. Two static helpers
 * parse a leading options comment and format a stack trace.
 */
package org.brarora.groovy.remoteconsole

import groovy.xml.MarkupBuilder

/**
 * Remote Shell Client allows to connect to a
 * {@link RemoteConsoleServer Remote Shell Server}
 * to execute scripts remotely
 * <p>
 * The code to execute is specified in the {@link #execute(String) execute} method.
 * <p>
 * The result of the execution is sent to {@link ScriptExecutionProcessor}
 * provided in constructor.
 * <p>
 *
 * @see RemoteConsoleServer
 * @see ScriptExecutionProcessor
 *
 */
class RemoteConsoleClient {

    public static final String DEFAULT_HOST = 'localhost'
    public static final int DEFAULT_PORT = 7777

    String host
    Integer port

    ScriptExecutionProcessor executionProcessor

    /**
     * When true and the caller gives no 'binding' option, the request adds one built from
     * getUserUID.
     */
    boolean shareSameBinding = true

    /**
     * Used for both the request writer and the reply reader; defaults to the JVM's file.encoding.
     */
    String encoding = System.getProperty('file.encoding')

    private boolean running

    /**
     * Replaced on every doExecute call; stop closes whichever socket was opened last.
     */
    private Socket clientSocket

    /**
     *  {@link ScriptExecutionProcessor} instance is required to process result returned after we execute scrips remotely.
     *  <p>
     *    Way result is processed completely depend on the {@link ScriptExecutionProcessor} provided.
     * @param executionProcessor
     */
    RemoteConsoleClient(ScriptExecutionProcessor executionProcessor) {
        this(null, null, executionProcessor)
    }
    /**
     *  {@link ScriptExecutionProcessor} instance is required to process result returned after we execute scrips remotely.
     *  <p>
     *    Way result is processed completely depend on the {@link ScriptExecutionProcessor} provided.
     *
     * @param host host to connect (if null, {@link #DEFAULT_HOST} is used)
     * @param port port to connect (if null, {@link #DEFAULT_PORT} is used)
     *
     * @param executionProcessor
     */
    RemoteConsoleClient(String host, Integer port, ScriptExecutionProcessor executionProcessor) {
        this.host = host
        this.port = port
        this.executionProcessor = executionProcessor
    }

    void execute(String scriptText) {
        this.execute([:], scriptText)
    }

    void execute(Map<String, String> options, String scriptText) {
        // Without a selection, the whole script is sent as both the full and the selected text.
        this.execute(options, scriptText, scriptText)
    }

    void execute(Map<String, String> configurationOptions, String fullScriptText, String selectedScriptText) {
        // The finally block clears the flag even when the connection or a processor callback
        // throws.
        this.running = true
        try {
            this.doExecute(configurationOptions, fullScriptText, selectedScriptText)
        } finally {
            this.running = false
        }
    }

    private String getUserUID() {
        // For host build01 and user dev this yields "build01-dev".
        def hostName = InetAddress.getLocalHost().getHostName()
        def userName = System.getProperty("user.name")

        "${hostName}-${userName}"
    }

    private doExecute(Map<String, String> configurationOptions, String fullScriptText, String selectedScriptText) {
        // A host or port set on the client wins over the options map; empty or zero values count
        // as missing under Groovy truth, so port 0 falls through to the options and then to 7777.
        def host = this.host
        if (!host) {
            host = configurationOptions.host
            if (!host) host = DEFAULT_HOST
        }
        def port = this.port
        if (!port) {
            port = configurationOptions.port
            if (!port) port = DEFAULT_PORT
        }
        clientSocket = new Socket(host, port)
        clientSocket.withStreams { inputStream, outputStream ->

            def outWriter = new PrintWriter(new OutputStreamWriter(outputStream, encoding), true)
            def inReader = new BufferedReader(new InputStreamReader(inputStream, encoding))
            def xml = new MarkupBuilder(outWriter)

            // Both markers embed the current time and are sent in the request, so the reply can be
            // split at these exact lines.
            def resultReturnSeparator = "------------------" + new Date() + "---------------------------------"
            def resultErrorSeparator = "EEEEEEEEEEEEEEEEEE" + new Date() + "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE"
            xml.execute {
                options() {
                    configurationOptions.each { k, v -> option(name: k, value: v) }
                    // The return only ends this closure; any other options have already been
                    // written.
                    if (shareSameBinding && !configurationOptions.binding) return option(name: 'binding', value: getUserUID())
                }
                fullScript(fullScriptText)
                selectedScript(selectedScriptText)
                errorSeparator(resultErrorSeparator)
                returnSeparator(resultReturnSeparator)

            }
            // The writer was built with autoflush, so println pushes the whole request out before
            // reading begins.
            outWriter.println("\n")

            def inputLine = null

            executionProcessor.startOutput()
            // An empty line stops this loop just like end of stream; lines carrying neither suffix
            // are dropped.
            while ((inputLine = inReader.readLine()) && !(inputLine in [null, resultReturnSeparator, resultErrorSeparator])) {
                if (inputLine.endsWith(RemoteConsoleServer.END_LINE_OUTPUT_SUFFIX)) {
                    // replace strips every occurrence of the suffix, not only the trailing one.
                    executionProcessor.processOutputLine(inputLine.replace(RemoteConsoleServer.END_LINE_OUTPUT_SUFFIX, '')) // Process each line
                } else if (inputLine.endsWith(RemoteConsoleServer.END_LINE_ERROR_SUFFIX)) {
                    executionProcessor.processOutputErrorLine(inputLine.replace(RemoteConsoleServer.END_LINE_ERROR_SUFFIX, ''))
                }
            }
            executionProcessor.endOutput()

            // The error separator diverts to the error phase, which runs to the return separator
            // or the end of the stream and skips the result phase.
            if (inputLine == resultErrorSeparator) {
                executionProcessor.startError()
                while ((inputLine = inReader.readLine()) && !(inputLine in [null, resultReturnSeparator])) {
                    executionProcessor.processErrorLine(inputLine) // Process each line
                }
                return executionProcessor.endError()
            }

            executionProcessor.startResult()
            // Unlike the earlier loops, empty lines are kept; reading ends only when the server
            // closes the stream.
            while ((inputLine = inReader.readLine()) != null) {
                executionProcessor.processResultLine(inputLine) // Process each line
            }
            return executionProcessor.endResult()
        }

        return clientSocket.close()
    }

    boolean isRunning() {
        return running
    }

    void stop() {
        // Closing the socket makes a readLine blocked in doExecute fail, which ends that call.
        this.clientSocket.close()
        this.running = false
    }

    static Object getScriptOptions(String scriptText) {

        def firstLine = (scriptText.trim().readLines()[0] ?: '').trim()
        // Whitespace is ignored only for detection; "// options : [a: 1]" leaves "[a: 1]", which
        // Eval.me turns into a map.
        if (firstLine.replaceAll("\\s", "").startsWith("//options:")) {
            def code = firstLine.replaceFirst('\\s*//\\s*options\\s*:\\s*', '')
            return Eval.me(code)
        }
        return [:]
    }
    static String stackTraceToString(Throwable e) {
        return new StringWriter().with {
            def pw = new PrintWriter(it, true); e.printStackTrace(pw); pw.flush(); it.toString()
        }
    }
}
