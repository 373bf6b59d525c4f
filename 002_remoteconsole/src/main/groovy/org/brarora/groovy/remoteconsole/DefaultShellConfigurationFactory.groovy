/*
 * Builds a shell configuration whose binding depends on the binding option; the first constructor
 * argument is null in every case.
 */
package org.brarora.groovy.remoteconsole

class DefaultShellConfigurationFactory implements ShellConfigurationFactory {

    // named bindings, shared by every shell that asks for the same name
    def bindings = [:]

    ShellConfiguration createShellConfiguration(Map<String, String> options) {
        if (!options.binding) {
            // With no binding name, each shell gets its own fresh, unshared binding.
            return new ShellConfiguration(null, new Binding())
        }
        else if (!bindings[options.binding]) {
            // The first request for a name creates its binding, and later requests with that name
            // reuse it.
            bindings[options.binding] = new Binding()

        }
        return new ShellConfiguration(null, bindings[options.binding])
    }
}
