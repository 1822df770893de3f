package garmelix.core;

/**
 * What a popup reports to; nothing calls it yet.
 */
public interface Listener
{
}
