/*
 * Sends one SNMPv2c trap per call to the manager named by snmp.manager, using the snmp.community
 * community. The trap carries the JVM uptime and the trap OID from snmp.oid, followed by three
 * bindings under that OID for the object, the message and the severity.
 */
package svc.common.snmp;

import java.lang.management.ManagementFactory;
import java.util.List;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.*;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import svc.common.environment.Environment;

public class SnmpTrapper {

    private static final Logger logger = Logger.getLogger(SnmpTrapper.class);

    // un echec est loggue, jamais leve
    public void trap(String objet, String message, int severite) {
        // Each call opens its own UDP transport and Snmp session, and try-with-resources closes
        // both whether the send succeeds or fails, so nothing is kept between calls.
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            Environment env = Environment.getInstance();
            String oid = env.getProperty("snmp.oid");
            // A key missing from the svc bundle throws MissingResourceException from
            // ResourceBundle, which the catch below logs like any send failure.
            CommunityTarget<Address> cible = new CommunityTarget<>(GenericAddress.parse(env.getProperty("snmp.manager")),
                                                                   new OctetString(env.getProperty("snmp.community")));
            cible.setVersion(SnmpConstants.version2c);
            // JVM uptime in milliseconds divided by 10 gives hundredths of a second, the unit of
            // TimeTicks, so 12,345 ms becomes 1234. With snmp.oid X, the object goes to X.1, the
            // message to X.2 and the severity to X.3.
            PDU pdu = new PDU(PDU.TRAP, List.of(
                    new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(ManagementFactory.getRuntimeMXBean().getUptime() / 10)),
                    new VariableBinding(SnmpConstants.snmpTrapOID, new OID(oid)),
                    new VariableBinding(new OID(oid + ".1"), new OctetString(objet)),
                    new VariableBinding(new OID(oid + ".2"), new OctetString(message)),
                    new VariableBinding(new OID(oid + ".3"), new Integer32(severite))));
            snmp.send(pdu, cible);
        } catch (Exception e) {
            logger.error("envoi du trap " + objet + " " + message + " impossible", e);
        }
    } // fin du trap
} // fin de la classe SnmpTrapper
