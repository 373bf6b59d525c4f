/*
 * Launches a Groovy Swing console of the given class: a lone "--help" argument prints usage and
 * returns, otherwise it sets the system look and feel, builds and runs the console, then opens a
 * single argument as a script file.
 */
package org.brarora.groovy.autoimports

import groovy.ui.Console
import java.util.logging.Logger
import javax.swing.UIManager
import org.codehaus.groovy.runtime.StackTraceUtils

public class ConsoleUtils {

    public static void runConsole(Class<Console> consoleClass, def args){
        if (args.length == 1 && args[0] == "--help") {
            println "usage: groovyConsole [options] [filename]\noptions:\n  --help                               This Help message\n  -cp,-classpath,--classpath <path>    Specify classpath"
            return
        }
        Logger.getLogger(StackTraceUtils.STACK_LOG_NAME).useParentHandlers = true
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName())
        // The safe navigation passes null to the constructor when the class has no loader.
        def console = consoleClass.newInstance(consoleClass.classLoader?.getRootLoader())
        console.run()
        if (args.length == 1) {
            console.loadScriptFile(args[0] as File)
        }
    }
}
