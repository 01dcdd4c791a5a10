package soldetec.gui;

import soldetec.IReverseProgressBar;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import tracer.Tracer;

/**
 * A window showing the progress of the C++ source analysis.
 */
public class ReverseProgressBar implements IReverseProgressBar
{
	/** Main frame for progress display. */
	private JFrame m_frame;

	/** Contains all progress display. */
	private JPanel m_pane;

	/** The progress bar itself. */
	private JProgressBar m_progressBar;

	/** Label on top of the progress bar. */
	private JLabel m_tuLabel;

	/** Label underneath the progress bar. */
	private JLabel m_includeLabel;

	/**
	 * ReverseProgressBar constructor.
	 * 
	 * @param size
	 *          maximum value of the progress bar
	 */
	public ReverseProgressBar(int size)
	{
		// Queried before the frame exists so the look and feel applies to every component built
		// below.
		String lookAndFeel = UIManager.getSystemLookAndFeelClassName();

		try
		{
			UIManager.setLookAndFeel(lookAndFeel);
		}
		catch (Exception e)
		{
			// A failure here is not fatal; the window still opens with Swing's default look.
			Tracer.trace("Could not set proper look and feel, using default.");
		}

		// Only affects frames created after this call, so it has to come before the JFrame is
		// built.
		JFrame.setDefaultLookAndFeelDecorated(true);
		this.m_frame = new JFrame("Analyzing C++ sources...");
		// Closing the window ends the whole JVM, not just this view.
		this.m_frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.m_frame.setLocation(100, 100);
		// One column with any number of rows: the labels and the bar stack vertically at equal
		// height.
		this.m_pane = new JPanel(new GridLayout(0, 1));
		// The blank text gives the label a wide preferred size, so pack() makes the window wide
		// enough for long file names.
		this.m_tuLabel = new JLabel("                                                                                                                 ");
		this.m_pane.add(this.m_tuLabel);

		this.m_progressBar = new JProgressBar(0, size);
		this.m_progressBar.setValue(0);
		this.m_progressBar.setStringPainted(true);
		this.m_pane.add(this.m_progressBar);

		this.m_includeLabel = new JLabel();
		this.m_pane.add(this.m_includeLabel);
		this.m_pane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		this.m_frame.getContentPane().add(this.m_pane, BorderLayout.CENTER);
		this.m_frame.pack();
		this.m_frame.setVisible(true);
	}

	/**
	 * Disposes the ressources created by this view.
	 */
	@Override
	public void dispose()
	{
		this.m_frame.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see soldetec.IReverseProgressBar#setValue(int)
	 */
	@Override
	public void setValue(int nUnitsProcessed)
	{
		// The bar's model clamps the value into 0..size; with size 10, a value of 12 shows 100%.
		m_progressBar.setValue(nUnitsProcessed);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see soldetec.IReverseProgressBar#setMainText(java.lang.String)
	 */
	@Override
	public void setMainText(String text)
	{
		m_tuLabel.setText(text);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see soldetec.IReverseProgressBar#setIncludeText(java.lang.String)
	 */
	@Override
	public void setIncludeText(String text)
	{
		m_includeLabel.setText(text);
	}
}
