package org.brarora.groovy.remoteconsole.ui

import static org.junit.Assert.assertTrue

import groovy.ui.Console
import javax.swing.SwingUtilities
import org.brarora.groovy.remoteconsole.DefaultShellConfigurationFactory
import org.brarora.groovy.remoteconsole.RemoteConsoleServer
import org.junit.After
import org.junit.Before
import org.junit.Test

class RemoteConsoleTest {

    def port = new ServerSocket(0).withCloseable { it.localPort }
    def out = System.out
    def err = System.err
    def console

    /**
     * Opens the window as main does; the console captures System.out and System.err, so the
     * server, started after it in the same JVM, still sends the script's output to its client.
     */
    @Before
    void openConsole() {
        RemoteConsole.main()
        console = Console.consoleControllers.last()
    }

    @After
    void closeConsole() {
        SwingUtilities.invokeAndWait { console.frame.dispose() }
        System.out = out
        System.err = err
    }

    def runAndWaitFor(String script, String selection, String expected) {
        def output = { ->
            def text
            SwingUtilities.invokeAndWait {
                def document = console.outputArea.document
                text = document.getText(0, document.length)
            }
            text
        }
        SwingUtilities.invokeAndWait {
            console.inputArea.text = script
            if (selection) {
                console.inputArea.select(script.indexOf(selection), script.length())
                console.runSelectedScript(null)
            } else {
                console.runScript(null)
            }
        }
        for (int i = 0; i < 100 && !output().contains(expected); i++) {
            sleep(100)
        }
        output()
    }

    @Test
    void runAndRunSelectionShowEchoOutputAndResultFromTheServer() {
        def server = new RemoteConsoleServer(port)
        server.shellConfigurationFactory = new DefaultShellConfigurationFactory()
        server.start()
        try {
            def script = "// options: [host: 'localhost', port: $port, binding: 'b1']\nimport java.util.concurrent.atomic.AtomicInteger\nprintln 'hello'\nnew AtomicInteger(42).get()"
            def output = runAndWaitFor(script, null, 'Result: 42')

            assertTrue(output, output.contains("groovy> println 'hello'"))
            assertTrue(output, output.endsWith('\nhello\nResult: 42\n'))

            output = runAndWaitFor(script.replace('(42)', '(7)'), 'new AtomicInteger', 'Result: 7')
            assertTrue(output, output.endsWith('groovy> new AtomicInteger(7).get() \n\nResult: 7\n'))
        } finally {
            server.stop()
        }
    }

    @Test
    void failureWithNoServerIsShownInTheWindowAndHelpPrintsUsage() {
        def output = runAndWaitFor("// options: [port: $port]\n1", null, 'ConnectException')

        assertTrue(output, output.contains('java.net.ConnectException'))

        def printed = new ByteArrayOutputStream()
        System.out = new PrintStream(printed, true)
        RemoteConsole.main('--help')
        System.out = out
        assertTrue(printed.toString().startsWith('usage: groovyConsole [options] [filename]'))
    }
}
