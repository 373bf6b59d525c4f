/*
 * Runs per source unit during compilation, appending four configured groups of imports to the
 * parsed module, with the loader deciding whether each class-based import is kept.
 */
package org.brarora.groovy.autoimports

import org.codehaus.groovy.ast.ImportNode
import org.codehaus.groovy.ast.ModuleNode
import org.codehaus.groovy.control.CompilationFailedException
import org.codehaus.groovy.control.CompilationUnit.SourceUnitOperation
import org.codehaus.groovy.control.SourceUnit

/**
 * Adds the configured imports to each compiled module, skipping those already
 * declared and those whose class the loader cannot find.
 */
public class AutoImportsOperation extends SourceUnitOperation {
    AutoImportsGroovyClassLoader loader
    List<ImportNode> defaultImports = []
    List<ImportNode> starImports = []
    Map<String, ImportNode> staticStarImports = [:]
    Map<String, ImportNode> staticImports = [:]

    @Override
    void call(SourceUnit source) throws CompilationFailedException {
        ModuleNode module = source.AST

        defaultImports.each {
            if (module.getImport(it.alias) == null && loader.classIsAvailable(it.type.name)) {
                module.addImport(it.alias, it.type)
            }
        }

        // Package star imports are added with no duplicate or loader check.
        starImports.each {
            module.addStarImport(it.packageName)
        }

        // The map key becomes the alias; existing static star imports are not checked.
        staticStarImports.each {
            if (loader.classIsAvailable(it.value.type.name)) {
                module.addStaticStarImport(it.key, it.value.type)
            }
        }

        staticImports.each {
            // The key is the alias and the node holds the member name: max as biggest stays max as
            // biggest, unless the module already statically imports something as biggest.
            if (!module.staticImports.containsKey(it.key) && loader.classIsAvailable(it.value.type.name)) {
                module.addStaticImport(it.value.type, it.value.fieldName, it.key)
            }
        }
    }
}
