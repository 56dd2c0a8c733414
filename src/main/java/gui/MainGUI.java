/*
 * Builds the main window: the algorithm tree on the left, the plotter above the data panel in the
 * centre, and a tabbed area of option panels on the right. Picking an algorithm calls
 * loadAlgorithm, which clears the plotter, sets the data panel's style and puts that algorithm's
 * option panel in the tabs. Regression algorithms also get closable model tabs and a "+" tab that
 * adds more. Menu items all report to actionPerformed, which dispatches to image export, dataset
 * export and import through FileManager, the plot warning toggle, or the help window.
 */
package gui;

import algorithms.regression.RegressionAlgorithm;

import data.Dataset;

import gui.data.DataPanel;
import gui.options.KMeansPanel;
import gui.options.KNNPanel;
import gui.options.KernelKMeansPanel;
import gui.options.MaxLikePanel;
import gui.options.MinLossPanel;
import gui.options.OptionPanel;
import gui.options.SVMPanel;

import help.HelpFrame;

import io.FileManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class MainGUI extends JFrame implements ActionListener
{
    private JPanel leftPanel;
    private JPanel centerPanel;
    private JPanel rightPanel;
    private JPanel container;
    private JTabbedPane tabPane;
    
    private JMenuBar menuBar;
    private JMenu options;
    private JMenu file;
    private JMenu help;
    private JMenuItem saveImage;
    private JMenuItem saveData;
    private JMenuItem loadData;
    private JMenuItem showHelp;
    private JCheckBoxMenuItem warnings;
    
    private AlgorithmPanel algPanel;
    private DataPanel dataPanel;
    private OptionPanel optPanel;
    
    private Plotter plotter;
    
    /**
     * Count of model tabs, not counting the "+" tab. It also gives the index where the next model
     * tab goes, just before "+".
     */
    private int numModels;
    
    /**
     * The "+" button shown as the last tab's component. A new one is made on each regression load,
     * and actionPerformed matches clicks against whichever one is current.
     */
    private JButton newTab;
    
    private JFileChooser fc;
    
    /**
     * Null while no help window is open; openHelp and closeHelp keep it that way.
     */
    private HelpFrame hFrame;
    
    public MainGUI()
    {
        
        //Frame stuff
        setTitle("Machine Learning Teaching Aid");
        setLocation(100, 100);
        // Closing the main window ends the program.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        
        //File chooser for save/load
        fc = new JFileChooser(new File("."));
        
        // Matches the single Welcome tab added below.
        numModels = 1;
        
        //Holds all three panels
        container = new JPanel();
        // Left, centre and right panels sit side by side along the line axis.
        container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
        
        //Holds just the algorithm panel
        leftPanel = new JPanel();
        leftPanel.setPreferredSize(new Dimension(200, 400));
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.PAGE_AXIS));
        leftPanel.setBorder(new EtchedBorder());
        algPanel = new AlgorithmPanel(this);
        leftPanel.add(algPanel);
        // Glue takes the spare height, which keeps the algorithm tree at the top.
        leftPanel.add(Box.createVerticalGlue());
        container.add(leftPanel);
        
        //Holds the algorithm output plot and the data panel for adding points
        centerPanel = new JPanel();
        centerPanel.setPreferredSize(new Dimension(600, 400));
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.PAGE_AXIS));
        dataPanel = new DataPanel();
        plotter = new Plotter(this);
        // The data panel is handed the same plotter that is shown above it.
        dataPanel.setPlotter(plotter);
        centerPanel.add(plotter);
        centerPanel.add(dataPanel);
        container.add(centerPanel);
        
        tabPane = new JTabbedPane();
        // Caps the tab area's size so the option panels do not widen into the plot's space.
        tabPane.setMaximumSize(new Dimension(260, 400));
        
        //Holds just the option panel
        rightPanel = new JPanel();
        rightPanel.setPreferredSize(new Dimension(260, 400));
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.PAGE_AXIS));
        // A plain OptionPanel fills the Welcome tab until an algorithm is chosen. optPanel is
        // replaced on each load, and its class is the one addModel copies.
        optPanel = new OptionPanel();
        tabPane.addTab("Welcome", optPanel);
        rightPanel.add(tabPane);
        rightPanel.add(Box.createVerticalGlue());
        container.add(rightPanel);
            
        
        add(container, BorderLayout.CENTER);
        
        buildMenu();
        
        pack();
        // pack sizes the window from the preferred sizes set above, and then the frame is
        // maximized.
        setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
        setVisible(true);
    }
    
    private void buildMenu()
    {
        menuBar = new JMenuBar();
        
        file = new JMenu("File");
        saveImage = new JMenuItem("Export image");
        saveData = new JMenuItem("Export data");
        loadData = new JMenuItem("Import data");
        saveImage.addActionListener(this);
        saveData.addActionListener(this);
        loadData.addActionListener(this);
        file.add(saveImage);
        file.add(saveData);
        file.add(loadData);
        
        options = new JMenu("Options");
        warnings = new JCheckBoxMenuItem("Enable plot warnings");
        warnings.setSelected(true);
        warnings.addActionListener(this);
        options.add(warnings);
        
        help = new JMenu("Help");
        showHelp = new JMenuItem("Show help");
        showHelp.addActionListener(this);
        help.add(showHelp);
        
        menuBar.add(file);
        menuBar.add(options);
        menuBar.add(help);
        
        setJMenuBar(menuBar);
    }
    
    public DataPanel getDataPanel(){return dataPanel;}
    public OptionPanel getOptionPanel(){return optPanel;}
    
    public void loadAlgorithm(String alg)
    {
        // Every load starts afresh: the old option tabs go, including any "+" tab, the model count
        // resets and the plotter is cleared. A label not matched below still clears all of this
        // and then returns with no tabs.
        tabPane.removeAll();
        numModels = 1;
        plotter.clearAll();
        
        //Display relevent options panel
        if(alg.equals("Minimized Loss"))
        {
            // Each algorithm sets a data style before its panel is built; the same style later
            // checks imported files.
            dataPanel.setStyle(DataPanel.SINGLE_CLASS);
            optPanel = new MinLossPanel(plotter);
            tabPane.add(optPanel);
            tabPane.setTitleAt(0, "Model " + numModels);
            
            // Revalidate so the layout picks up the new tab content.
            container.revalidate();
        }
        else if(alg.equals("Maximum Likelihood"))
        {
            dataPanel.setStyle(DataPanel.SINGLE_CLASS);
            optPanel = new MaxLikePanel(plotter);
            tabPane.add(optPanel);
            tabPane.setTitleAt(0, "Model " + numModels);
            
            container.revalidate();
        }
        else if(alg.equals("K Nearest Neighbours"))
        {
            dataPanel.setStyle(DataPanel.MULTICLASS);
            optPanel = new KNNPanel(plotter);
            tabPane.add(optPanel);
            tabPane.setTitleAt(0, "KNN");
            
            container.revalidate();
        }
        else if(alg.equals("SVM"))
        {
            dataPanel.setStyle(DataPanel.BINARY);
            optPanel = new SVMPanel(plotter);
            tabPane.add(optPanel);
            tabPane.setTitleAt(0, "SVM");
            
            container.revalidate();
        }
        else if(alg.equals("K Means"))
        {
            dataPanel.setStyle(DataPanel.SINGLE_CLASS);
            optPanel = new KMeansPanel(plotter);
            tabPane.add(optPanel);
            tabPane.setTitleAt(0, "K Means");
            
            container.revalidate();
        }
        else if(alg.equals("Kernel K Means"))
        {
            dataPanel.setStyle(DataPanel.SINGLE_CLASS);
            optPanel = new KernelKMeansPanel(plotter);
            tabPane.add(optPanel);
            tabPane.setTitleAt(0, "Kernel K Means");
            
            container.revalidate();
        }
        else
            return;
        
        //If it's a regression algorithm then we can have multiple models
        if(optPanel.getAlgorithm() instanceof RegressionAlgorithm)
        {
            // For regression algorithms, the first tab gets a closer and a "+" tab is appended, so
            // the tabs read Model 1 then +.
            tabPane.setTabComponentAt(0, new TabCloser(tabPane, this));
            newTab = new JButton("+");
            newTab.addActionListener(this);
            // The "+" tab has no title or content, and its component is the "+" button; clicks on
            // it reach actionPerformed and then addModel.
            tabPane.addTab(null, null);
            tabPane.setTabComponentAt(tabPane.getTabCount()-1, newTab);
        }
        else
        {
            // Other algorithms keep one tab with its plain title and no closer.
            tabPane.setTabComponentAt(0, null);
        }
    }
    
    private void addModel()
    {
        numModels++; //increment number of models
        
        //Create same options panel as the one we're currently already using
        OptionPanel p = null;
        try
        {
            // Makes another panel of the same class as the current one by calling its first public
            // constructor with the plotter, so that constructor must take the plotter as its only
            // argument. On failure the stack trace is printed.
            p = (OptionPanel) optPanel.getClass().getConstructors()[0].newInstance(plotter);
        }
        catch(Exception e){e.printStackTrace();}
        
        
        // The new tab goes just before the "+" tab. With one model, numModels becomes 2, the new
        // tab goes to index 1 and "+" moves to index 2.
        tabPane.insertTab("Model " + numModels, null, p, null, numModels-1);
        tabPane.setTabComponentAt(numModels-1, new TabCloser(tabPane, this));
        tabPane.setSelectedIndex(numModels-1);
    }
    
    //Removes the model whose tab holds the given closer
    protected void removeModel(TabCloser t)
    {
        // Finds the tab by its closer component; the result is -1 if that closer is no longer in
        // the pane.
        int i = tabPane.indexOfTabComponent(t);
        if(i != -1)
        {
            OptionPanel pan = (OptionPanel) tabPane.getComponentAt(i);
            // Detaches this model's algorithm from the plotter before its tab is removed.
            plotter.removeAlgorithm(pan.getAlgorithm());
            tabPane.remove(i);
        }
        
        numModels--;
        // Selects the last model tab, the one just before "+". Closing one of three models leaves
        // numModels at 2 and selects index 1.
        tabPane.setSelectedIndex(numModels-1);
        
        //Update titles
        for(int j = 0; j < tabPane.getTabCount(); j++)
        {
            // Renumbers from 1 so the titles stay in sequence: after closing Model 2 of 3, the old
            // Model 3 becomes Model 2. The "+" tab also gets a title, but its button is what
            // shows.
            tabPane.setTitleAt(j, "Model " + (j+1));
        }
    }
    
    //Refreshes the UI of the tab pane's components
    protected void updatePanels()
    {
        // Lets panels pick up changes by re-running each component's UI update. Counts children,
        // not tabs, because the tab closers' container stays a child after removeAll.
        for(int i = 0; i < tabPane.getComponentCount(); i++)
        {
            ((JComponent) tabPane.getComponent(i)).updateUI();
        }
    }
    
    private void saveImage()
    {
        // Seeds the name field with a *.png pattern.
        fc.setSelectedFile(new File("*.png"));
        int val = fc.showSaveDialog(this);
        if(val == JFileChooser.APPROVE_OPTION)
        {
            File f = fc.getSelectedFile();
            
            //if extension is wrong then abort
            String ext = FileManager.getExtension(f);
            // The comparison starts from the literal, so a null extension also fails the check
            // rather than throwing.
            if(!"png".equals(ext))
            {
                JOptionPane.showMessageDialog(null, "File extension must be .png", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            //If file already exists then check if the user wants to overwrite it
            if(f.exists())
            {
                int choice = JOptionPane.showConfirmDialog(null, "File already exists. Okay to overwrite?", "Confirm", JOptionPane.YES_NO_OPTION);
                // Only an explicit No cancels; dismissing the dialog counts as going ahead.
                if(choice == JOptionPane.NO_OPTION)
                    return;
            }
            
            // FileManager reports failure by returning false, and the plotter itself is passed as
            // the image source.
            if(!FileManager.saveImage(plotter, f))
            {
                JOptionPane.showMessageDialog(null, "The file could not be saved.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            JOptionPane.showMessageDialog(null, "Save successful", "Done", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    private void saveData()
    {
        //Find out if we're saving the test or training data.
        String[] titles = new String[]{"Training data", "Testing data"};
        // This is asked before the file dialog. Index 0 saves the training data; any other result,
        // including closing the dialog (-1), saves the test data.
        int choice = JOptionPane.showOptionDialog(null, "Save which dataset?", "Save", JOptionPane.YES_NO_OPTION, 
                                                  JOptionPane.QUESTION_MESSAGE, null, titles, titles[0]);
        
        fc.setSelectedFile(new File("*.dset"));
        int val = fc.showSaveDialog(this);
        if(val == JFileChooser.APPROVE_OPTION)
        {
            File f = fc.getSelectedFile();
            
            //if extension is wrong then abort
            String ext = FileManager.getExtension(f);
            if(!"dset".equals(ext))
            {
                JOptionPane.showMessageDialog(null, "File extension must be .dset", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            //If file already exists then check if the user wants to overwrite it
            if(f.exists())
            {
                int overwrite = JOptionPane.showConfirmDialog(null, "File already exists. Okay to overwrite?", "Confirm", JOptionPane.YES_NO_OPTION);
                if(overwrite == JOptionPane.NO_OPTION)
                    return;
            }
            
            boolean saved;
            // The flag passed to saveDataset is true only for the training set.
            if(choice == 0)
                saved = FileManager.saveDataset(plotter.getTrainingData(), f, true);
            else
                saved = FileManager.saveDataset(plotter.getTestData(), f, false);
            if(!saved)
            {
                JOptionPane.showMessageDialog(null, "The file could not be saved.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            JOptionPane.showMessageDialog(null, "Save successful", "Done", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    private void loadData()
    {
        
        int val = fc.showOpenDialog(this);
        if(val == JFileChooser.APPROVE_OPTION)
        {
            File f = fc.getSelectedFile();
            
            //if extension is wrong then abort
            String ext = FileManager.getExtension(f);
            if(!"dset".equals(ext))
            {
                JOptionPane.showMessageDialog(null, "No valid dataset file was selected.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            //Check if dataset is valid for algorithm style
            Dataset d;
            try
            {
                // The data panel's current style, set by loadAlgorithm, goes to the loader. A null
                // result means the file does not fit that style, and an IOException means it could
                // not be read.
                d = FileManager.loadDataset(f, dataPanel.getStyle());
            }
            catch(IOException e)
            {
                JOptionPane.showMessageDialog(null, "The file could not be read.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(d == null)
            {
                JOptionPane.showMessageDialog(null, "The specified dataset file is invalid for this algorithm.", "Error", JOptionPane.ERROR_MESSAGE);
            }
            else if(d.size() == 0)
            {
                // An empty dataset is refused rather than loaded.
                JOptionPane.showMessageDialog(null, "The specified dataset is empty.", "Error", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                //find out if this should be training or testing data
                String[] titles = new String[]{"Training data", "Testing data"};
                // As when saving, 0 means training, and any other answer, closing the dialog
                // included, loads the set as test data.
                int choice = JOptionPane.showOptionDialog(null, "Load as: ", "Load", JOptionPane.YES_NO_OPTION, 
                                                  JOptionPane.QUESTION_MESSAGE, null, titles, titles[0]);
                
                if(choice == 0)
                    plotter.setTrainingData(d);
                else
                    plotter.setTestData(d);
            }
        }
    }
    
    private void openHelp()
    {
        // Only one help window is open at a time; a second request focuses the existing one.
        if(hFrame == null)
        {
            hFrame = new HelpFrame(this);
            hFrame.setVisible(true);
        }
        else
            hFrame.requestFocus();
    }
    
    //Forgets the help frame so that it can be opened again
    public void closeHelp()
    {
        // Once this is null, the next openHelp builds a new frame.
        hFrame = null;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Sources are matched by identity against the stored menu items and the current "+"
        // button.
        if(ae.getSource() == newTab)
            addModel();
        else if(ae.getSource() == warnings)
            plotter.setWarnings(warnings.isSelected());
        else if(ae.getSource() == saveImage)
            saveImage();
        else if(ae.getSource() == saveData)
            saveData();
        else if(ae.getSource() == loadData)
            loadData();
        else if(ae.getSource() == showHelp)
            openHelp();
    }
    
    public static void main(String[] args)
    {
        // Builds the window on the Swing event dispatch thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                new MainGUI();
            }
        });
    }
}
