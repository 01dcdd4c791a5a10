/*
 * Sets Tracer to level 1 with standard error redirected into a buffer, then checks that an error
 * message reaches it while a trace line does not. The previous stream and level are restored in
 * finally before asserting, so a failure leaves neither changed.
 */
package tracer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TracerTest
{
	@Test
	public void levelOneLetsErrorsThroughAndHoldsTracesBack()
	{
		PrintStream err = System.err;
		Tracer.Level level = Tracer.getTraceLevel();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try
		{
			Tracer.setTraceLevel(1);
			Tracer.trace("a trace line");
			Tracer.error("an.error");
		}
		finally
		{
			System.setErr(err);
			Tracer.setTraceLevel(level);
		}
		assertTrue(out.toString().contains("an.error"));
		assertFalse(out.toString().contains("a trace line"));
	}
}
