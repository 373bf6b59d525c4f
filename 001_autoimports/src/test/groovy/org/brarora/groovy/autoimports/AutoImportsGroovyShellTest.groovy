package org.brarora.groovy.autoimports

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertThrows

import org.codehaus.groovy.control.MultipleCompilationErrorsException
import org.junit.Test

class AutoImportsGroovyShellTest {

    static final String FULL = '''package com.acme
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.*
import static java.lang.Math.max
import static java.lang.Math.min as smallest
println 'not run'
'''
    static final String SELECTED = '[new AtomicInteger(max(2, 5)).get(), smallest(7, 3), new ConcurrentHashMap().size(), this.class.name]'

    def shell = new AutoImportsGroovyShell()

    @Test
    void selectionRunsWithTheFullScriptsImportsAndPackageThenTheyAreCleared() {
        assertEquals([5, 3, 0, 'com.acme.Script1'], shell.runSelected(FULL, SELECTED, 'Script1.groovy', []))

        assertThrows(MultipleCompilationErrorsException) {
            shell.runSelected('println 1', SELECTED, 'Script1.groovy', [])
        }
    }

    @Test
    void selectionRunsWithoutFullScriptImportsOrWhenTheFullScriptDoesNotParse() {
        assertEquals(3, shell.runSelected('def a = 1', '1 + 2', 'Script1.groovy', []))
        assertEquals('x', shell.runSelected('def a = {', "args[0]", 'Script1.groovy', ['x']))
    }
}
