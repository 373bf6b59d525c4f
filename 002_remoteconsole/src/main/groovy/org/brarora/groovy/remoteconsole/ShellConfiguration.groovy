/*
 * Holds the class loader and binding that the constructor sets together.
 */
package org.brarora.groovy.remoteconsole

class ShellConfiguration {
	ClassLoader classLoader
	Binding binding

	ShellConfiguration(ClassLoader classLoader, Binding binding) {
		this.classLoader = classLoader
		this.binding = binding
	}
}
