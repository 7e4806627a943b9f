// Part of the backend stand-in (see Backend.java): a replacement of the app's server for tests and the start command.
package standin;

import com.google.gson.JsonObject;

/**
 * One endpoint of the backend stand-in: takes the request's {@code param} object and returns the
 * reply's {@code data} object. Backend runs every handler while holding the Store lock.
 */
@FunctionalInterface
public interface Handler {
	JsonObject handle(JsonObject param) throws Exception;
}
