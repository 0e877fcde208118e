/*
 * Stand-in for the maker's framework class com.huawei.it.common.mq.MessageController: sends a text
 * message with its header properties to a named queue of a JMS broker (ActiveMQ). The connection
 * factory name picks the broker URL from the system property "mq.factory.&lt;name&gt;"; without
 * it the factory is an in-VM broker named after it (vm://&lt;name&gt;, not persistent). One
 * connection is kept open per factory.
 */
package com.huawei.it.common.mq;

import com.huawei.it.common.exception.CommonException;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.activemq.ActiveMQConnectionFactory;

public class MessageController {

	private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<String, Connection>();

	public static void sendMessage(String factoryName, String queueName, String body, Map headProp)
			throws CommonException {
		try {
			Session session = getConnection(factoryName).createSession(false, Session.AUTO_ACKNOWLEDGE);
			try {
				MessageProducer producer = session.createProducer(session.createQueue(queueName));
				TextMessage message = session.createTextMessage(body);
				if (headProp != null) {
					for (Iterator it = headProp.entrySet().iterator(); it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						message.setObjectProperty((String) entry.getKey(), entry.getValue());
					}
				}
				producer.send(message);
			} finally {
				session.close();
			}
		} catch (JMSException e) {
			throw new CommonException(e);
		}
	}

	private static synchronized Connection getConnection(String factoryName) throws JMSException {
		Connection connection = CONNECTIONS.get(factoryName);
		if (connection == null) {
			String url = System.getProperty("mq.factory." + factoryName,
					"vm://" + factoryName + "?broker.persistent=false&broker.useJmx=false");
			connection = new ActiveMQConnectionFactory(url).createConnection();
			connection.start();
			CONNECTIONS.put(factoryName, connection);
		}
		return connection;
	}
}
