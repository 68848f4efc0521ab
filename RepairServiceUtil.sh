#!/bin/sh
# Starts RepairServiceUtil on the classes that "mvn test" built, with the settings in data/ and
# the JAAS login configuration of the stand-in in stubs/. Arguments and standard input pass through.
cd "$(dirname "$0")" || exit 1
exec java -cp "target/classes:$(cat target/classpath.txt)" \
	-Denrole.properties.dir=data \
	-Djava.security.auth.login.config=stubs/jaas.config \
	RepairServiceUtil "$@"
