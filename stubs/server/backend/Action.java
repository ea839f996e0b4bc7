// Part of the backend stand-in for the tests and the start (stubs/server): one action of the API,
// picked by the form field "act". Each part of the app registers its actions in its own
// backend.<Part>Actions class; the value returned (built with Reply) is sent back as JSON.
package backend;

public interface Action {
	Object handle(Req r) throws Exception;
}
