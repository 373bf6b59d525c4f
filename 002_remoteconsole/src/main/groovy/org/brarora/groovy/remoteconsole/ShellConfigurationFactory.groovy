/*
 * Builds a ShellConfiguration from a map of string options.
 */
package org.brarora.groovy.remoteconsole

interface ShellConfigurationFactory {
	ShellConfiguration createShellConfiguration(Map<String, String> options)
}
