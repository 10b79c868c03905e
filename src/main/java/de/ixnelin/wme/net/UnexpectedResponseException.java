package de.ixnelin.wme.net;

/**
 * <p>UnexpectedResponseException represents a special {@link Exception}
 * that is to be thrown if the server returned
 * a response which could not be processed by the client.</p>
 * 
 */
public class UnexpectedResponseException extends Exception
{
	/**
	 * <p>Default constructor.</p>
	 */
	public UnexpectedResponseException()
	{
		super();
	}

	/**
	 * <p>Creates a new {@link Exception} with the given message.</p>
	 * @param message - the message to be included in the exception
	 */
	public UnexpectedResponseException(String message)
	{
		super(message);
	}

	/**
	 * <p>Creates a new {@link Exception} with the given {@link Throwable}.</p>
	 * @param ex - the {@link Throwable} the exception was caused from
	 */
	public UnexpectedResponseException(Throwable ex)
	{
		super(ex);
	}

	/**
	 * <p>Creates a new {@link Exception} with the given message <b>and</b>
	 * the given {@link Throwable}.</p>
	 * @param message - the message to be included in the exception
	 * @param ex - the {@link Throwable} the exception was caused from
	 */
	public UnexpectedResponseException(String message, Throwable ex)
	{
		super(message, ex);
	}
}
