/*
 * Implements every ScriptExecutionProcessor callback with an empty body, so all lines and start or
 * end signals are dropped.
 */
package org.brarora.groovy.remoteconsole

class ScriptExecutionProcessorAdapter implements ScriptExecutionProcessor {
	void startOutput() {
	}
	void processOutputLine(String outputLine) {
	}
	/**
	 * Subclasses override only the callbacks they need.
	 */
	void processOutputErrorLine(String outputErrorLine) {
	}
	void endOutput() {
	}
	void startError() {
	}
	void processErrorLine(String errorLine) {
	}
	void endError() {
	}
	void startResult() {
	}
	void processResultLine(String resultLine) {
	}
	void endResult() {
	}
}
