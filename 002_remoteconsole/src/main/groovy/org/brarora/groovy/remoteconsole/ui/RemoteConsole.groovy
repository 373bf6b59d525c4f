/*
 * Echoes the script into the output area with a prompt, then runs it through a RemoteConsoleClient
 * on a background thread, with results going to a ConsoleScriptExecutionProcessor bound to this
 * console.
 */
package org.brarora.groovy.remoteconsole.ui

import groovy.ui.Console
import org.brarora.groovy.autoimports.ConsoleUtils
import org.brarora.groovy.remoteconsole.RemoteConsoleClient

class RemoteConsole extends Console {
    RemoteConsole(ClassLoader parent) {
        super(parent)
    }

    void runScript(EventObject evt) {
        // The full text is passed for both arguments, so the whole buffer runs.
        runScriptImpl(inputArea.getText(), inputArea.getText())
    }

    void runSelectedScript(EventObject evt) {
        runScriptImpl(inputArea.getText(), inputArea.getSelectedText())
    }

    private void runScriptImpl(String fullScript, String selectedScript) {
        // Without a selection the whole script is run
        selectedScript = selectedScript ?: fullScript

        appendScriptOutput(selectedScript)

        def executionProcessor = new ConsoleScriptExecutionProcessor(this)
        def remoteConsoleClient = new RemoteConsoleClient(executionProcessor)

        // A new thread keeps the Swing event thread free while the remote call runs.
        Thread.start {
            try {
                // Options always come from the full script, even when only a selection runs.
                remoteConsoleClient.execute(RemoteConsoleClient.getScriptOptions(fullScript), fullScript, selectedScript)
            } catch (Exception e) {
                super.reportException(e)
            }
        }
    }

    private void appendScriptOutput(String script) {
        // Each line gets its own "groovy> " prompt, so a two-line script shows two prompts.
        script.eachLine {
            appendOutputNl("groovy> ", promptStyle)
            appendOutput(it, commandStyle)
        }

        appendOutputNl("\n", promptStyle)
    }

    static void main(String... args) {
        ConsoleUtils.runConsole(RemoteConsole, args)
    }
}
