package org.brarora.groovy.remoteconsole

// defaults
def port = args.size() > 0 ? args[0] as int : RemoteConsoleClient.DEFAULT_PORT

// set up server
def server = new RemoteConsoleServer(port)
server.shellConfigurationFactory = new DefaultShellConfigurationFactory()
if (args.size() > 1) server.encoding = args[1] // optional encoding
server.start()
print "Remote Console Server started on port $port. Press Enter to stop."
System.in.read()
server.stop()
print 'Remote Console Server stopped'
