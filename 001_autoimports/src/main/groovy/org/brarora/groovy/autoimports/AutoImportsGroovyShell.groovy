/*
 * Runs a selected fragment of a script as if it sat inside the whole script, with the full text's
 * imports and package. The constructor swaps the shell's internal class loader for an
 * AutoImportsGroovyClassLoader. runSelected parses the full text only far enough to read its
 * imports, stores them on that loader, runs the selection, and then clears them again.
 */
package org.brarora.groovy.autoimports

import org.codehaus.groovy.control.CompilationFailedException
import org.codehaus.groovy.control.CompilationUnit
import org.codehaus.groovy.control.CompilerConfiguration
import org.codehaus.groovy.control.Phases

class AutoImportsGroovyShell extends GroovyShell {
    AutoImportsGroovyShell(final Binding binding) {
        this(null, binding)
    }

    AutoImportsGroovyShell(final CompilerConfiguration config) {
        this(new Binding(), config)
    }

    AutoImportsGroovyShell(final Binding binding, final CompilerConfiguration config) {
        this(null, binding, config)
    }

    AutoImportsGroovyShell(final ClassLoader parent = null, final Binding binding = new Binding(), final CompilerConfiguration config = CompilerConfiguration.DEFAULT) {
        super(parent, binding, config)

        // Without an explicit parent, the loader that loaded GroovyShell becomes the parent.
        ClassLoader parentLoader = parent != null ? parent : GroovyShell.getClassLoader()
        // replace GroovyShell's private loader with one that applies the auto imports
        GroovyShell.metaClass.setAttribute this, 'loader', new AutoImportsGroovyClassLoader(parentLoader, config)
    }

    def runSelected(final String fullScriptText, final String selectedText, final String fileName, final List args) throws CompilationFailedException {
        // The cast relies on the constructor having installed an AutoImportsGroovyClassLoader.
        def classLoader = (AutoImportsGroovyClassLoader) getClassLoader()

        try {
            try {
                def fullSource = new GroovyCodeSource(fullScriptText, 'FullScript', '/groovy.shell')

                def compilationUnit = new CompilationUnit(CompilerConfiguration.DEFAULT, fullSource.codeSource, new GroovyClassLoader())
                def su = compilationUnit.addSource('FullScript', new ByteArrayInputStream(fullScriptText.getBytes('UTF-8')))

                // Stopping at the conversion phase yields the AST with its import nodes, without
                // resolving classes or generating bytecode.
                compilationUnit.compile(Phases.CONVERSION)


                classLoader.defaultImports = su.AST.imports
                classLoader.starImports = su.AST.starImports
                classLoader.staticStarImports = su.AST.staticStarImports
                classLoader.staticImports = su.AST.staticImports
                classLoader.defaultPackage = su.AST.package
                classLoader.targetFileName = fileName
            } catch (final CompilationFailedException e) {
                // let the selection run anyway, its compilation will report what is wrong
            }

            // The list's elements become the script's arguments.
            return run(selectedText, fileName, args as String[])

        } finally {
            // Clearing here keeps one selection's imports from leaking into later runs;
            // defaultPackage is left as set.
            classLoader.defaultImports = []
            classLoader.starImports = []
            classLoader.staticStarImports = [:]
            classLoader.staticImports = [:]
            classLoader.targetFileName = null
        }
    }
}
