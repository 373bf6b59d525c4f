/*
 * Prints each output, output-error, error and result line with println and ignores every start and
 * end signal.
 */
package org.brarora.groovy.remoteconsole

class StubScriptExecutionProcessor implements ScriptExecutionProcessor {
	void startOutput() {
	}
	void processOutputLine(String outputLine) {
		println outputLine
	}
	void processOutputErrorLine(String outputErrorLine) {
		// This line goes to standard output too, not standard error, so the two streams are not
		// told apart.
		println outputErrorLine
	}
	void endOutput() {
	}
	void startError() {
	}
	void processErrorLine(String errorLine) {
		println errorLine
	}
	void endError() {
	}
	void startResult() {
	}
	void processResultLine(String resultLine) {
		println resultLine
	}
	void endResult() {
	}
}
