/*
 * Left-hand panel that lists algorithms under Regression, Classification and Clustering headings
 * in a single-selection tree. Picking a leaf passes its label to MainGUI.loadAlgorithm, which
 * matches on that exact text. The last label loaded is kept, so picking it again does nothing.
 */
package gui;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel that shows a list of algorithms currently available in the app.
 */
public class AlgorithmPanel extends JPanel implements TreeSelectionListener
{
    private JTree tree;
    private JScrollPane pane;
    private MainGUI parent;
    /**
     * Label of the last algorithm passed to the parent. It starts empty so the first leaf picked
     * always loads.
     */
    private String current;
    
    public AlgorithmPanel(MainGUI g)
    {
        parent = g;
        current = "";
        
        setPreferredSize(new Dimension(200, 400));
        buildTree();
       
    }
    
    /**
     * Build the algorithm tree.
     */
    private void buildTree()
    {
        DefaultMutableTreeNode top = new DefaultMutableTreeNode("Algorithms");
        
        DefaultMutableTreeNode reg = new DefaultMutableTreeNode("Regression");
        reg.add(new DefaultMutableTreeNode("Minimized Loss"));
        reg.add(new DefaultMutableTreeNode("Maximum Likelihood"));
        
        DefaultMutableTreeNode cla = new DefaultMutableTreeNode("Classification");
        cla.add(new DefaultMutableTreeNode("K Nearest Neighbours"));
        cla.add(new DefaultMutableTreeNode("SVM"));
        
        DefaultMutableTreeNode clus = new DefaultMutableTreeNode("Clustering");
        clus.add(new DefaultMutableTreeNode("K Means"));
        clus.add(new DefaultMutableTreeNode("Kernel K Means"));
        
        top.add(reg);
        top.add(cla);
        top.add(clus);
        
        tree = new JTree(top);
        // With one node selectable at a time, getLastSelectedPathComponent is always the node just
        // picked.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);
        
        pane = new JScrollPane(tree);
        pane.setPreferredSize(new Dimension(175, 300));
        
        add(new JLabel("Select an algorithm:"));
        add(pane);
    }
    
    @Override
    public Dimension getMaximumSize()
    {
        Dimension d = getPreferredSize();
        // Width is pinned at 200 so a box layout cannot stretch this panel sideways, while height
        // follows the preferred size.
        d.width = 200;
        return d;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) 
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        
        // Null when the selection is cleared.
        if(node == null)
            return;
        
        String algName = (String)node.getUserObject();
        // Heading nodes are not leaves, so only algorithm labels load, and the same label twice in
        // a row is ignored.
        if(!node.isLeaf() || algName.equals(current))
            return;
        
        parent.loadAlgorithm(algName);
        current = algName;
        
    }
}
