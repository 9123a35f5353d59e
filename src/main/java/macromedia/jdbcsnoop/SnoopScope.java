package macromedia.jdbcsnoop;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Snoop Scope Window for JDBC Snoop.
 */
class SnoopScope extends JDialog implements ActionListener {
	private static String footprint = "$Revision:   1.1.1.0  $";

	private JFrame frameMain;
	private TextArea snoopTextArea = new TextArea();
	private JButton buttonClose = new JButton();
	private JButton buttonOnOff = new JButton();
	private volatile boolean on = true;
	private boolean exitSystemOnClose = false;

	/**
	 * Invokes a Snoop Scope instance.
	 */
	static SnoopScope start(boolean exitSystemOnClose) {
		JFrame frame = new JFrame();
		Image icon = new ImageIcon(
				(snoopScopeClass == null ? (snoopScopeClass = classForName("macromedia.jdbcsnoop.SnoopScope")) : snoopScopeClass).getResource("SnoopScope.gif"))
						.getImage();
		frame.setIconImage(icon);

		//Create new SnoopScope.
		return new SnoopScope(
				frame, //The parent
				exitSystemOnClose);//Should I do System.exit(0) if the user closes the dialog.
	}

	/**
	 * Creates a Snoop Scope Window and invokes it.
	 *
	 * @param parent               The frameMain into which the Dialog will be placed.
	 * @param theExitSystemOnClose Whether to exit the program when the dialog is closed.
	 */
	SnoopScope(JFrame parent,
			   boolean theExitSystemOnClose) {
		super(parent); //The parent.
		exitSystemOnClose = theExitSystemOnClose;
		frameMain = parent;
		try {
			//Sets up the apperance and action of the dialog.
			jbInit();

			setBounds(0, 0, 400, 300); //Set the initial size.
			show(); //Show the the fully populated form.
		} catch (Exception e) {
		}
	}

	/**
	 * Adds to the existing data in the Snoop Scope.
	 */
	void print(String s) {
		if (!getOn())
			return;

		//Add the new data.
		snoopTextArea.append(s);
	}


	/**
	 * Adds to the existing data in the Snoop Scope
	 *  and follows with a carriage return.
	 */
	void println(String s) {
		if (!getOn())
			return;

		//Add the new data.
		snoopTextArea.append(s);

		//Add the new line string.
		snoopTextArea.append("\r\n");

		//If more than CHARS_BEFORE_TRIM chars of data then keep only the last CHARS_BEFORE_TRIM chars.
		String dataString = snoopTextArea.getText();
		if (dataString.length() > SnoopScope.CHARS_BEFORE_TRIM) {
			String truncatedString = dataString.substring(dataString.length() - CHARS_BEFORE_TRIM, dataString.length());
			snoopTextArea.setText(truncatedString);
		}
	}


	private void jbInit()
			throws Exception {
		//Tell this dialog to allow events.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK); //Allow events be handled by this dialog.

		setTitle("Snoop Scope");

		//Define the various widgets.
		JPanel panelThis = new JPanel();
		JPanel panelAroundTextArea = new JPanel();
		JPanel panelAroundButtons = new JPanel();
		JPanel panelTextAreaWrapper = new JPanel();
		JPanel panelCalledFlowLayout = new JPanel();
		JLabel label = new JLabel();
		BorderLayout layoutOuter = new BorderLayout();
		BorderLayout layoutMiddle = new BorderLayout();
		FlowLayout layoutCalledFlowLayout = new FlowLayout();
		GridLayout layoutInner = new GridLayout();

		//Add borderlayout to panelAroundTextArea.
		panelAroundTextArea.setLayout(layoutOuter);

		//Set the size for the "panelThis" panel.
		panelThis.setMaximumSize(new Dimension(325, 175));
		panelThis.setMinimumSize(new Dimension(300, 150));
		panelThis.setPreferredSize(new Dimension(300, 150));
		panelThis.setToolTipText("");
		panelThis.setLayout(layoutMiddle);

		//Set the minimum size for the text area panel.
		panelAroundTextArea.setMinimumSize(new Dimension(300, 103));

		//Set the layout for the flow layout panel.
		panelCalledFlowLayout.setLayout(layoutCalledFlowLayout);


		buttonClose.setToolTipText("Closes Snoop Scope");
		buttonClose.setMnemonic('C');
		buttonClose.setText("Close");
		buttonClose.addActionListener(this);

		buttonOnOff.setToolTipText("Pauses or Un-Pauses Snoop Scope");
		buttonOnOff.setMnemonic('O');
		buttonOnOff.setText("On / OFF");
		buttonOnOff.addActionListener(this);


		//Add the text area the the text area panel (panelAroundTextArea).
		panelTextAreaWrapper.setLayout(layoutInner);
		panelAroundTextArea.add(panelTextAreaWrapper, BorderLayout.CENTER);
		panelTextAreaWrapper.add(snoopTextArea, null);


		panelThis.add(panelAroundButtons, BorderLayout.SOUTH);
		panelAroundButtons.add(buttonOnOff, null);
		panelAroundButtons.add(buttonClose, null);

		//The text area panel should tile the entire malleable area of the main window (only one thing goes in there).
		panelThis.add(panelAroundTextArea, BorderLayout.CENTER);

		//Add the main panel to this dialog.
		Container content = getContentPane();
		content.add(panelThis, BorderLayout.CENTER);

		//Allow the dialog to be resized by default.
		setResizable(true);

		//Set the font for the text area.
		snoopTextArea.setFont(new Font("Courier", Font.PLAIN, 12));

		//Clean out the text area.
		snoopTextArea.setText("");
	}

	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
		if (e.getID() == WindowEvent.WINDOW_CLOSED) {
			frameMain.dispose(); //Dispose the parent frame as well.
			if (exitSystemOnClose) {
				Runtime.getRuntime().exit(0); //Terminate the program.
			}
		}
		super.processWindowEvent(e);
	}

	void cancel() {
		dispose(); //Close the dialog.
	}

	/**
	 * Gets the value of logging on and off.
	 */
	synchronized boolean getOn() {
		return on;
	}

	/**
	 * Determines the value of on.
	 * @param on Determines if logging is active or inactive.
	 */
	synchronized void setOn(boolean on) {
		this.on = on;
	}


	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonClose) {
			cancel();
		}
		if (e.getSource() == buttonOnOff) {
			//If the logging is ON
			if (getOn()) {
				//Add pause line to the snoop data.
				SnoopScope.this.println("");
				SnoopScope.this.println("*** Snoop Scope Paused Here ***");
				setOn(false); //Now turn off the logging.
			}
			//But if the logging is off
			else {
				setOn(true); //Now turn on the logging.
			}
		}
	}


	private static Class snoopScopeClass;
	/**
	 * @param className the name of the class whose resources are to be loaded
	 * @return the Class object for the named class
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Text buffer size above which the front of the text is trimmed.
	 */
	static final int CHARS_BEFORE_TRIM = 1000000;
}
