package gui;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Component of a model tab: the tab's title and a button that closes that model.
 */
public class TabCloser extends JPanel implements ActionListener
{
    private JTabbedPane tabPane;
    private MainGUI parent;
    private JLabel title;
    private JButton close;
    
    public TabCloser(JTabbedPane pane, MainGUI g)
    {
        // Zero gaps keep the label and the button packed together, so the tab is only as wide as
        // its title plus the close button.
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        tabPane = pane;
        parent = g;
        // Not opaque, so the tab's own background shows behind the title and the button.
        setOpaque(false);
        
        // The title is read from the tab each time it is asked for, so it follows the renumbering
        // done by removeModel.
        title = new JLabel()
        {
            public String getText()
            {
                // The index is -1 once this panel is no longer a tab component, for example after
                // its tab was removed; the label then shows an empty text.
                int i = tabPane.indexOfTabComponent(TabCloser.this);
                return i == -1 ? "" : tabPane.getTitleAt(i);
            }
        };
        add(title);
        
        close = new JButton("x");
        close.setMargin(new Insets(0, 2, 0, 2));
        close.addActionListener(this);
        add(close);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // MainGUI removes the tab and renumbers the others.
        parent.removeModel(this);
    }
}
