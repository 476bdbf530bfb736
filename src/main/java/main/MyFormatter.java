/*
 * Renders each log record as just its formatted message plus the platform line separator, without
 * level or timestamp.
 */
package main;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class MyFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		return formatMessage(record) + System.lineSeparator();
	}
}
