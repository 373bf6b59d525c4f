/*
 * A Groovy class loader that, only while compiling the source whose name equals targetFileName,
 * adds conversion-phase operations to the compilation unit: one adds the configured default, star,
 * static and static-star imports, and the other moves package-less code into a default package.
 * parseClass sets a flag around the superclass compile, and createCompilationUnit checks that
 * flag, so only units created during that call get the extra operations. classIsAvailable probes a
 * class name and retries nested-class spellings.
 */
package org.brarora.groovy.autoimports

import groovy.lang.GroovyCodeSource
import java.security.CodeSource
import org.codehaus.groovy.ast.ImportNode
import org.codehaus.groovy.ast.PackageNode
import org.codehaus.groovy.control.CompilationFailedException
import org.codehaus.groovy.control.CompilationUnit
import org.codehaus.groovy.control.CompilationUnit.SourceUnitOperation
import org.codehaus.groovy.control.CompilerConfiguration
import org.codehaus.groovy.control.Phases
import org.codehaus.groovy.control.SourceUnit

/**
 * ClassLoader that allows applying some default compilation options
 */
class AutoImportsGroovyClassLoader extends IntermediateClassLoader {

    List<ImportNode> defaultImports = []
    List<ImportNode> starImports = []
    Map<String, ImportNode> staticStarImports = [:]
    Map<String, ImportNode> staticImports = [:]
    PackageNode defaultPackage
    String targetFileName
    /**
     * Set to true only for the duration of a parseClass call on the target file.
     */
    private boolean applyDefaultImports = false

    AutoImportsGroovyClassLoader() { super() }

    AutoImportsGroovyClassLoader(ClassLoader loader, CompilerConfiguration config) { super(loader, config) }

    /**
     * If the filename corresponds to the target filename, the default imports
     * are applied to the script's SourceUnit
     */
    @Override
    Class parseClass(GroovyCodeSource codeSource, boolean shouldCacheSource) throws CompilationFailedException {
        if (codeSource.getName() == targetFileName) {
            applyDefaultImports = true
        }

        try {
            return parseClassSuper(codeSource, shouldCacheSource)
        }
        finally {
            // Reset in finally so a failed compile cannot leave the flag set for later, unrelated
            // sources.
            applyDefaultImports = false
        }
    }


    @Override
    protected CompilationUnit createCompilationUnit(CompilerConfiguration config, CodeSource source) {
        CompilationUnit cu = createCompilationUnitSuper(config, source)

        if (applyDefaultImports) {
            def importsOperation = new AutoImportsOperation(loader:  this,
                                                            defaultImports: defaultImports,
                                                            starImports: starImports,
                                                            staticStarImports: staticStarImports,
                                                            staticImports:  staticImports)
            cu.addPhaseOperation(importsOperation, Phases.CONVERSION)

            // puts the module and its classes without a package into the default package
            cu.addPhaseOperation(new SourceUnitOperation() {
                void call(SourceUnit sourceUnit) {
                    // Skipped entirely when defaultPackage is null or its name is empty.
                    if (defaultPackage?.name) {
                        if(!sourceUnit.getAST().packageName) {
                            sourceUnit.getAST().package = defaultPackage
                        }
                        // The name is joined with no added dot, so 'com.acme.' + 'Script1' gives
                        // 'com.acme.Script1'.
                        sourceUnit.getAST().classes.each{ if(!it.packageName){it.name = defaultPackage.name + it.name} }
                    }
                }
            }, Phases.CONVERSION)
        }

        return cu
    }



    boolean classIsAvailable(String className) {

        def end = false
        // For 'a.b.C' the attempts are 'a.b.C', 'a.b$C', then 'a$b$C'. The dotless form is tried
        // once before the loop stops, because end is computed before the attempt.
        while(!end) {
            end = !className.contains('.')
            try {
                // Loads without resolving; any exception counts as not found.
                loadClass(className, false)
                return true
            } catch(Exception e) {
                // retry with the last dot read as a nested class separator
                className = className.replaceAll(/^(.*)\.([^\.]*)$/, '$1\\$$2')
            }
        }
        return false
    }


}
