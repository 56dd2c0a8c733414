package gui.options;

import algorithms.Algorithm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * General panel for algorithm options
 *
 */
public class OptionPanel extends JPanel implements ActionListener
{
    /**
     * Set by each subclass constructor after super() has returned, so it is still null while
     * layoutPanel() runs.
     */
    protected Algorithm alg;

    public OptionPanel()
    {
        super();
        setPreferredSize(new Dimension(225,450));
        setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
        // Dispatches to the subclass override. Subclass fields are not yet initialised or assigned
        // at this point.
        layoutPanel();
    }

    /**
     * General layout method for the panel.
     */
    protected void layoutPanel()
    {
        JLabel line1 = new JLabel("Please select an algorithm");
        line1.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(line1);
        JLabel line2 = new JLabel("at the left.");
        line2.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(line2);
    }

    /**
     * Get the algorithm that is associated with the panel
     * @return the algorithm
     */
    public Algorithm getAlgorithm(){ return alg; }

    /**
     * Get the maximum size of this panel.
     */
    public Dimension getMaximumSize()
    {
        // Capping at the preferred size stops an enclosing box layout from stretching the panel.
        return getPreferredSize();
    }

    public void actionPerformed(ActionEvent e) {}
}
