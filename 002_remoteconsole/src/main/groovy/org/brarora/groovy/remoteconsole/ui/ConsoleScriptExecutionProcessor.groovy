/*
 * Passes each line from a remote script run to a Groovy Console, choosing the console style by
 * kind of line; both error-output and error lines go through appendStacktrace.
 */
package org.brarora.groovy.remoteconsole.ui

import groovy.ui.Console
import org.brarora.groovy.remoteconsole.ScriptExecutionProcessorAdapter

class ConsoleScriptExecutionProcessor extends ScriptExecutionProcessorAdapter {
    def c

    ConsoleScriptExecutionProcessor(Console c) {
        this.c = c
    }

    void processOutputLine(String outputLine) {
        c.appendOutputLines(outputLine + '\n', c.outputStyle)
    }

    void processOutputErrorLine(String outputErrorLine) {
        c.appendStacktrace(outputErrorLine + '\n')
    }

    void processErrorLine(String errorLine) {
        c.appendStacktrace(errorLine + '\n')
    }

    /**
     * Writes the prompt-styled label, so it must be called before the processResultLine calls that
     * follow it.
     */
    void startResult() {
        c.appendOutputNl("Result: ", c.promptStyle)
    }

    void processResultLine(String resultLine) {
        c.appendOutput(resultLine + '\n', c.resultStyle)
    }
}
