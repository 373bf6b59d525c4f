/*
 * Callback interface with start, per-line and end groups for output, error and result text; output
 * also has an error-line callback.
 */
package org.brarora.groovy.remoteconsole

interface ScriptExecutionProcessor {
	void startOutput()
	void processOutputLine(String outputLine)
	void processOutputErrorLine(String outputErrorLine)
	void endOutput()

	void startError()
	void processErrorLine(String errorLine)
	void endError()

	void startResult()
	void processResultLine(String resultLine)
	void endResult()
}
