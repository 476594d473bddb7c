/*
 * Lazily creates one shared Gson with default settings. getInstance is synchronized, so concurrent
 * first calls still build a single instance.
 */
package de.alrelix.api.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SerializerUtil
{
	private static SerializerUtil instance;
	private Gson gson;

	private SerializerUtil()
	{
		initGson();
	}

	private void initGson()
	{
		gson = new GsonBuilder().create();
	}

	public synchronized static SerializerUtil getInstance()
	{
		if( instance == null )
		{
			instance = new SerializerUtil();
		}
		return instance;
	}

	public Gson getGson()
	{
		return gson;
	}

}
