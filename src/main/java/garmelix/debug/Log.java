/*
 * Writes each message to standard output, one line per message.
 */
package garmelix.debug;

public final class Log
{
	public static void print(String message)
	{
		System.out.println(message);
	}
}
