/*
 * Command-line entry point: it sets up the tracer, reads a configuration file named by the first
 * argument, opens the output file named by the second, and runs Driver.translate with a progress
 * bar sized from the model. Failures end the process with exit code 8, and fewer than two
 * arguments end it with code 7.
 */
package soldetec;

import soldetec.gui.ReverseProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.ResourceBundle;

import tracer.Tracer;

public class Main
{
	/**
	 * Initializes the data model by loading user options
	 * @return A data model for use by the Driver
	 */
	private static ReverseConfigModel initModel(File configFile) throws Exception
	{
		ReverseConfigModel dataModel = new ReverseConfigModel();

		Tracer.trace("option filename = " + configFile.getAbsolutePath());
		// An IOException, whether from opening the file or from readOptions, leads to
		// readOptions(null) on the same model, so a model is still returned.
		try (FileInputStream optionsStream = new FileInputStream(configFile))
		{
			dataModel.readOptions(optionsStream);
		}
		catch (IOException e)
		{
			Tracer.error("error.openOptionFile");
			dataModel.readOptions(null);
		}
		return dataModel;
	}

	private static OutputStream initOutput(File outputFile) throws IOException
	{
		FileOutputStream outputStream = null;

		// Parsing outputFile name
		Tracer.trace("output filename = " + outputFile.getAbsolutePath());
		try
		{
			outputStream = new FileOutputStream(outputFile);
		}
		catch (IOException e)
		{
			Tracer.error("error.openOutputFile");
			// Rethrown so main's catch logs it and exits with code 8.
			throw e;
		}
		return outputStream;
	}

	/**
	 * Main routine
	 */
	public static void main(String[] args)
	{
		// Initializing the tracer subsystem
		try
		{
			Tracer.setMessageBundles(ResourceBundle.getBundle("MessageTitles", Locale.getDefault()),
					ResourceBundle.getBundle("MessageBodies", Locale.getDefault()));
			Tracer.setTraceLevel(Tracer.Level.DEBUG);
			Tracer.trace("Tracer subsystem initialized");
		}
		catch (Exception e)
		{
			System.err.println("Error initializing Tracer subsystem: " + e.toString());
			System.exit(8);
		}

		try
		{
			if (args.length < 2)
			{
				Tracer.error("error.wrongCommandline");
				System.exit(7);
			}

			// Total time covers model loading, parsing and XML generation.
			double overallTimeStart = System.currentTimeMillis();
			File configFile = new File(args[0]);
			ReverseConfigModel dataModel = initModel(configFile);
			
			// The bar is created before the output file is opened; Driver disposes it once parsing
			// ends.
			ReverseProgressBar progressBar = new ReverseProgressBar(dataModel.getFileNumber());

			File outputFile = new File(args[1]);
			OutputStream outStream = initOutput(outputFile);
	
			new Driver().translate(dataModel, outStream, progressBar);

			Double overallTime = new Double((System.currentTimeMillis() - overallTimeStart) / 1000.0);		
			Tracer.trace("Total processing time: {0} seconds", overallTime);
		}
		catch (Exception e)
		{
			Tracer.error("error.generalError", e.toString());
			e.printStackTrace();
			System.exit(8);
		}
	}

}
