package org.brarora.groovy.remoteconsole

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertTrue

import org.junit.After
import org.junit.Before
import org.junit.Test

class RemoteConsoleServerTest {

    def port = new ServerSocket(0).withCloseable { it.localPort }
    def server = new RemoteConsoleServer(port)

    @Before
    void startServer() {
        server.shellConfigurationFactory = new DefaultShellConfigurationFactory()
        server.start()
    }

    @After
    void stopServer() {
        server.stop()
    }

    def run(Map options = [:], String fullScript, String selectedScript = fullScript) {
        def processor = new DefaultScriptExecutionProcessor()
        new RemoteConsoleClient('localhost', port, processor).execute(options, fullScript, selectedScript)
        processor
    }

    @Test
    void clientGetsOutputErrorOutputAndResult() {
        def processor = run('println "one"\nprintln "two"\nSystem.err.println "warn"\n6 * 7')

        assertEquals('one\ntwo', processor.outputText)
        assertEquals('warn', processor.outputErrorText)
        assertEquals('42', processor.resultText)
        assertEquals('', processor.errorText)
    }

    @Test
    void failingScriptGivesItsStackTraceAndTheServerGoesOn() {
        def processor = run('throw new IllegalStateException("broken")')

        assertTrue(processor.errorText.startsWith('java.lang.IllegalStateException: broken'))
        assertEquals('', processor.resultText)
        assertEquals('2', run('1 + 1').resultText)

        server.stop()
        new ServerSocket(port).close()
        server.start()
    }

    @Test
    void selectionGetsTheFullScriptsImportsAndNamedBindingsAreShared() {
        def full = 'import java.util.concurrent.atomic.AtomicInteger\nshared = 1\nnew AtomicInteger(5).get()'

        assertEquals('5', run([binding: 'b1'], full, 'shared = 1\nnew AtomicInteger(5).get()').resultText)
        assertEquals('1', run([binding: 'b1'], 'shared').resultText)
        assertEquals('false', run([binding: 'b2'], 'binding.hasVariable("shared")').resultText)
    }
}
