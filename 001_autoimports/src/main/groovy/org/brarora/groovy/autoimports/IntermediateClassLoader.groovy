/*
 * A GroovyClassLoader that exposes its superclass's parseClass and createCompilationUnit under
 * other names, so a subclass that overrides them can still reach the originals.
 */
package org.brarora.groovy.autoimports

import java.security.CodeSource
import org.codehaus.groovy.control.CompilationFailedException
import org.codehaus.groovy.control.CompilationUnit
import org.codehaus.groovy.control.CompilerConfiguration

class IntermediateClassLoader extends GroovyClassLoader {

    IntermediateClassLoader() { super() }

    IntermediateClassLoader(ClassLoader loader, CompilerConfiguration config) { super(loader, config) }

    /**
     * Calls GroovyClassLoader's parseClass, whatever a subclass overrides
     */
    Class parseClassSuper(GroovyCodeSource codeSource, boolean shouldCacheSource) throws CompilationFailedException {
        super.parseClass(codeSource, shouldCacheSource)
    }

    /**
     * Calls GroovyClassLoader's createCompilationUnit, whatever a subclass overrides
     */
    CompilationUnit createCompilationUnitSuper(CompilerConfiguration config, CodeSource source) {
        super.createCompilationUnit(config, source)
    }
}
