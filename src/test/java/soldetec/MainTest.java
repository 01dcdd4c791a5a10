/*
 * Runs Main in a child JVM that uses this JVM's java executable and class path, discarding its
 * output and capturing its standard error in a fresh temporary file that later assertions read.
 * Each run waits up to 120 seconds; a child still running then is forcibly ended and the test
 * fails, otherwise the exit status is returned. The tests expect 0 for runs that write a model, 7
 * for too few arguments, and 8 with a message when the options or output file cannot be opened.
 */
package soldetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program as its users do, in a JVM of its own, since Main ends by System.exit.
 */
public class MainTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File stderr;

	private int runMain(String... args) throws Exception
	{
		// Four fixed entries come before the program arguments: the java path, -cp, the class path
		// and Main's class name.
		String[] cmd = new String[4 + args.length];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = Main.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		stderr = tmp.newFile();
		// Output goes nowhere, so an unread pipe cannot fill and stall the child.
		Process p = new ProcessBuilder(cmd).redirectError(stderr).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
			fail("the program did not end");
		}
		return p.exitValue();
	}

	@Test
	public void reversesTheExampleIntoAnXmlModel() throws Exception
	{
		File out = new File(tmp.getRoot(), "model.xml");
		assertEquals(0, runMain("example/options.xml", out.getPath()));
		String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		for (String name : new String[] { "geo", "Shape", "Polygon", "Point", "area", "perimeter", "shapeName", "m_points" })
		{
			// Each name is searched with its quotes, so only a whole attribute value matches, not
			// part of a longer name.
			assertTrue(name + " in " + xml, xml.contains("\"" + name + "\""));
		}
	}

	@Test
	public void withShowProgressOffTheWindowStillClosesAndTheProgramEnds() throws Exception
	{
		File options = tmp.newFile("options.xml");
		Files.write(options.toPath(), ("<options><reverse-source path=\"" + new File("example/src").getAbsolutePath()
				+ "\"/><option name=\"show-progress\" value=\"off\"/></options>").getBytes(StandardCharsets.UTF_8));
		assertEquals(0, runMain(options.getPath(), new File(tmp.getRoot(), "model.xml").getPath()));
	}

	@Test
	public void tooFewArgumentsExitWithSeven() throws Exception
	{
		assertEquals(7, runMain("example/options.xml"));
	}

	@Test
	public void anOutputFileThatCannotBeOpenedExitsWithEight() throws Exception
	{
		// The output's parent directory does not exist, so the file cannot be created.
		assertEquals(8, runMain("example/options.xml", new File(tmp.getRoot(), "missing/model.xml").getPath()));
		assertTrue(new String(Files.readAllBytes(stderr.toPath())).contains("The output file cannot be opened."));
	}

	@Test
	public void aMissingOptionsFileIsReportedBeforeExitingWithEight() throws Exception
	{
		assertEquals(8, runMain(new File(tmp.getRoot(), "none.xml").getPath(), new File(tmp.getRoot(), "model.xml").getPath()));
		assertTrue(new String(Files.readAllBytes(stderr.toPath())).contains("The options file cannot be opened."));
	}
}
