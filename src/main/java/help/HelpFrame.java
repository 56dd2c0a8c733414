package help;

import gui.MainGUI;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * A frame to display help information for the program.
 * The frame consists of a tree to select a help topic on the left,
 * and a description of the topic in the right.
 * Basic html support is provided to render the help text.
 */
public class HelpFrame extends JFrame implements TreeSelectionListener, WindowListener{

    private JTree tree; //display of help topics
    private JScrollPane scrollPane; //scroll bar for tree-view
    private JEditorPane helpDisplay; //displays help text
    private JPanel container; //container for scroll panes
    private MainGUI parent; //super-frame

    /**
     * The parent is kept so windowClosed can call closeHelp on it; the frame does not show itself,
     * so the caller must make it visible.
     */
    public HelpFrame(MainGUI parent){
        this.parent = parent;
        this.setSize(800, 500);
        this.setLocation(100, 100);
        //must be DISPOSE_ON_CLOSE so that windowClosed notifies the parent.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setTitle("Help");
        this.addWindowListener(this);
        this.layoutFrame();
    }

    /**
     * Sets out the frame.
     */
    private void layoutFrame(){
        container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
        tree = buildTree();
        scrollPane = new JScrollPane(tree);
        scrollPane.setPreferredSize(new Dimension(200, 500));
        scrollPane.setMinimumSize(new Dimension(200, 500));
        container.add(scrollPane);
        //Expand the help topics, then switch to the introduction document.
        tree.expandRow(1);
        helpDisplay = new JEditorPane();
        try{
            // The resource is resolved relative to this class's package, so the files directory
            // must sit beside HelpFrame on the classpath.
            helpDisplay.setPage(this.getClass().getResource("files/basic.html"));
            // Selecting "Usage" fires valueChanged, which shows basic.html again through loadHelp
            // in a fresh document, while setPage may still be loading its own in the background;
            // this runs only if setPage succeeded.
            tree.setSelectionRow(2);
        }catch(IOException e){
            e.printStackTrace();
        }
        container.add(new JScrollPane(helpDisplay));
        this.add(container);
    }

    /**
     * Builds the frame's tree display.
     *
     * @return the frame's tree.
     */
    private JTree buildTree(){
        DefaultMutableTreeNode top = new DefaultMutableTreeNode("Help");
        DefaultMutableTreeNode basic = new DefaultMutableTreeNode("Basic Information");
        DefaultMutableTreeNode data = new DefaultMutableTreeNode("Data Generation");
        DefaultMutableTreeNode algs = new DefaultMutableTreeNode("Algorithms");

        basic.add(new DefaultMutableTreeNode("Usage"));
        basic.add(new DefaultMutableTreeNode("Algorithm types"));

        data.add(new DefaultMutableTreeNode("Basics"));
        data.add(new DefaultMutableTreeNode("Polynomial"));
        data.add(new DefaultMutableTreeNode("Gaussian"));
        data.add(new DefaultMutableTreeNode("Polygon"));
        data.add(new DefaultMutableTreeNode("Example datasets"));

        DefaultMutableTreeNode reg = new DefaultMutableTreeNode("Regression");
        reg.add(new DefaultMutableTreeNode("Minimized Loss"));
        reg.add(new DefaultMutableTreeNode("Maximum Likelihood"));
        DefaultMutableTreeNode cla = new DefaultMutableTreeNode("Classification");
        cla.add(new DefaultMutableTreeNode("K Nearest Neighbours"));
        cla.add(new DefaultMutableTreeNode("SVM"));
        DefaultMutableTreeNode clus = new DefaultMutableTreeNode("Clustering");
        clus.add(new DefaultMutableTreeNode("K Means"));
        clus.add(new DefaultMutableTreeNode("Kernel K Means"));

        algs.add(reg);
        algs.add(cla);
        algs.add(clus);

        top.add(basic);
        top.add(data);
        top.add(algs);

        // Leaf names double as lookup keys in loadHelp, so renaming a leaf here needs the matching
        // change there.
        JTree theTree = new JTree(top);
        // Single selection keeps getLastSelectedPathComponent pointing at the one node the user
        // picked.
        theTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        theTree.addTreeSelectionListener(this);

        return theTree;
    }

    /**
     * Loads a Document from the files directory into the editorPane.
     *
     * @param topic  the topic selected
     */
    private void loadHelp(String topic){
        // A topic with no match keeps the empty name, so the resource looked up is the "files/"
        // path itself.
        String fname = "";
        if(topic.equals("Usage")) fname = "basic.html";
        else if(topic.equals("Algorithm types")) fname = "types.html";
        else if(topic.equals("Basics")) fname = "databasics.html";
        else if(topic.equals("Polynomial")) fname = "polynomial.html";
        else if(topic.equals("Gaussian")) fname = "gauss.html";
        else if(topic.equals("Polygon")) fname = "polygon.html";
        else if(topic.equals("Example datasets")) fname = "examples.html";
        else if(topic.equals("Minimized Loss")) fname = "minloss.html";
        else if(topic.equals("Maximum Likelihood")) fname = "maxlike.html";
        else if(topic.equals("K Nearest Neighbours")) fname = "knn.html";
        else if(topic.equals("SVM")) fname = "svm.html";
        else if(topic.equals("K Means")) fname = "kmeans.html";
        else if(topic.equals("Kernel K Means")) fname = "kernelkmeans.html";
        InputStream in = this.getClass().getResourceAsStream("files/"+fname);
        Scanner scan = new Scanner(in);
        String text = "";
        while(scan.hasNextLine()) text += scan.nextLine() + "\n";
        scan.close();
        // A fresh document, so the text never goes into one that setPage is still loading.
        helpDisplay.setDocument(helpDisplay.getEditorKit().createDefaultDocument());
        helpDisplay.setText(text);
        helpDisplay.setCaretPosition(0); //automatically scroll to the top of the document
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        // Selection can become empty, for example when a selected node's parent is collapsed,
        // which leaves no node.
        if (node == null) return;
        // Only leaves carry help documents; category nodes just expand.
        if(node.isLeaf()){
            String topic = (String) node.getUserObject();
            loadHelp(topic);
        }
    }

    //Warns the parent gui that the help frame has closed.
    public void windowClosed(WindowEvent e) {
        parent.closeHelp();    
    }

    /** Unused Listener Implementations **/
    public void windowActivated(WindowEvent e) {}
    public void windowClosing(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
}
