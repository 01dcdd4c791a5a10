/*
 * Finds include files for the parser and reports, with each one, whether it is to be reversed or
 * only used. openIncludeFile tries the name as given, then under each source path, each
 * include-reverse path and each include-use path, in that order, until a stream opens. Exclude
 * paths are checked on every route except an absolute name and the use paths. Opened streams are
 * kept until dispose closes them.
 */
package soldetec;

import bralaRio.sources.ReversePolicy;
import bralaRio.sources.SourceFileDescriptor;
import bralaRio.util.FileStreamProvider;
import bralaRio.util.OpenIncludeFileResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tracer.Tracer;

class DefaultFileStreamProvider implements FileStreamProvider
{
	private ReverseConfigModel dataModel;
	private IReverseProgressBar progressBar;
	/**
	 * Each stream returned by openIncludeFile, held until dispose closes it.
	 */
	private List<FileInputStream> openedStreams;

	public DefaultFileStreamProvider(ReverseConfigModel dataModel, IReverseProgressBar progressBar)
	{
		this.dataModel = dataModel;
		this.progressBar = progressBar;
		this.openedStreams = new ArrayList<FileInputStream>();
	}

	/**
	 * Open an input or include file stream
	 * This method performs the file search within the configured directories.
	 * If the file is successfully found, a file descriptor is created and returned.
	 * @param filename The filename to be found
	 * @return An instance of OpenIncludeFileResult, null if an error occurs.
	 */
	@Override
	public OpenIncludeFileResult openIncludeFile(String filename)
	{
		FileInputStream fstream = null;
		File incPath = null;
		int reversePolicy = ReversePolicy.REVERSE;

		try
		{
			incPath = new File(filename);
			// An absolute name is opened with no exclude check; a missing file throws, and the
			// catch returns null.
			if (incPath.isAbsolute())
			{
				fstream = new FileInputStream(incPath);
			}
			else
			{
				// An existing relative name that lies under an exclude path leaves fstream null,
				// so the path searches below run.
				if (incPath.getAbsoluteFile().exists())
				{
					incPath = incPath.getAbsoluteFile();
					if (!dataModel.testPathMembership(incPath, dataModel.m_excludePaths))
					{
						fstream = new FileInputStream(incPath);
					}
				}
			}

			// if found, test whether it's a header included for use only
			if (fstream != null && dataModel.testPathMembership(incPath, dataModel.m_includeUsePaths))
			{
				reversePolicy = ReversePolicy.USE;
			}

			// search in source paths
			if (fstream == null)
			{
				for (int i = 0; i < dataModel.m_sourcePaths.size(); i++)
				{
					// E.g. source path /src and name a/b.h give /src/a/b.h; an excluded match
					// moves on to the next source path.
					incPath = new File(dataModel.m_sourcePaths.get(i).getAbsoluteFile() + File.separator + filename);
					if (incPath.exists() && !dataModel.testPathMembership(incPath, dataModel.m_excludePaths))
					{
						fstream = new FileInputStream(incPath);
						reversePolicy = ReversePolicy.REVERSE;
						break;
					}
				}
			}

			// search in include paths
			if (fstream == null)
			{
				for (int i = 0; i < dataModel.m_includeReversePaths.size(); i++)
				{
					incPath = new File(dataModel.m_includeReversePaths.get(i).getAbsolutePath() + File.separator + filename);
					if (incPath.exists())
					{
						if (!dataModel.testPathMembership(incPath, dataModel.m_excludePaths))
						{
							fstream = new FileInputStream(incPath);
							reversePolicy = ReversePolicy.REVERSE;
						}
						// The first existing file ends this loop even if it is excluded, so the
						// use paths are searched next.
						break;
					}
				}
			}

			// search in included-for-use paths
			if (fstream == null)
			{
				for (int i = 0; i < dataModel.m_includeUsePaths.size(); i++)
				{
					incPath = new File(dataModel.m_includeUsePaths.get(i).getAbsolutePath() + File.separator + filename);
					if (incPath.exists())
					{
						fstream = new FileInputStream(incPath);
						reversePolicy = ReversePolicy.USE;
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			Tracer.error("error.openIncludeFile", filename, e.toString());
			return null;
		}

		SourceFileDescriptor fd = null;
		if (fstream != null)
		{
			fd = new SourceFileDescriptor(incPath, SourceFileDescriptor.skINCLUDE, reversePolicy);
		}
		else
		{
			// The result below then holds a null stream and a null descriptor.
			Tracer.error("error.fileNotFound", filename);
		}

		if (dataModel.m_optShowProgress)
		{
			if (fd != null)
			{
				progressBar.setIncludeText(fd.getPath().toString());
			}
		}

		if (fstream != null)
			openedStreams.add(fstream);

		return new OpenIncludeFileResult(fstream, fd);
	}

	@Override
	public void dispose()
	{
		// Close failures are ignored so the remaining streams still get closed.
		for (FileInputStream stream : openedStreams)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				// ignore
			}
		}
	}

}
