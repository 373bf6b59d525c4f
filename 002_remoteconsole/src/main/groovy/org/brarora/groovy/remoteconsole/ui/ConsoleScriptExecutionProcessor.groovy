/*
 * Passes each line from a remote script run to a Groovy Console, choosing the console style by
 * kind of line; both error-output and error lines go through appendStacktrace.
 */
package org.brarora.groovy.remoteconsole.ui

import groovy.ui.Console
import org.brarora.groovy.remoteconsole.ScriptExecutionProcessorAdapter

class ConsoleScriptExecutionProcessor extends ScriptExecutionProcessorAdapter {
    def console

    ConsoleScriptExecutionProcessor(Console console) {
        this.console = console
    }

    void processOutputLine(String outputLine) {
        console.appendOutputLines(outputLine + '\n', console.outputStyle)
    }

    void processOutputErrorLine(String outputErrorLine) {
        console.appendStacktrace(outputErrorLine + '\n')
    }

    void processErrorLine(String errorLine) {
        console.appendStacktrace(errorLine + '\n')
    }

    /**
     * Writes the prompt-styled label, so it must be called before the processResultLine calls that
     * follow it.
     */
    void startResult() {
        console.appendOutputNl("Result: ", console.promptStyle)
    }

    void processResultLine(String resultLine) {
        console.appendOutput(resultLine + '\n', console.resultStyle)
    }
}
