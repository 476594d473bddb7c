package de.alrelix.data.meta;

/**
 * Objekt, das ein Feld <code>scriptUrl</code> besitzt.
 */
public class TrackableObject
{
	/**
	 * Gson also reads superclass fields, so subclasses get scriptUrl from their JSON.
	 */
	private String scriptUrl;

	public String getScriptUrl()
	{
		return scriptUrl;
	}
}
