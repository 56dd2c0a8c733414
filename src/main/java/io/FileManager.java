package io;

import algorithms.clustering.KMeans;

import data.Datapoint;
import data.Dataset;

import gui.Plotter;
import gui.data.DataPanel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * A class for file management.
 * Mainly handles the saving and loading of datasets,
 * but also handles the output of images for Plotters.
 *
 */
public class FileManager {

    /** 
     * Saves a dataset to disk.
     *
     * @param dataset  the dataset to save
     * @param file    the file to save into
     * @param train  decides how cluster labels (KMeans.OFFSET or above) are written:
     *          1 if true, 2 otherwise.
     * @modifies  disk
     * @effects  saves the given dataset to disk.  Any existing file with the given
     *    name is overwritten.
     * @returns  false if the file could not be written
     */
    public static boolean saveDataset(Dataset dataset, File file, boolean train){
        FileWriter fw = null;
        try{
            try{
                fw = new FileWriter(file);
                String data = "";
                //Buffer the data so the header can be written first
                //Set storing the unique labels found in the dataset
                Set<Double> labels = new TreeSet<Double>();
                for(Datapoint point : dataset){ 
                    double label = point.getLabel();
                    // With train set, cluster labels become 1, otherwise 2; lower labels pass
                    // through unchanged, so 45 written without train appears as 2.0.
                    if(label >= KMeans.OFFSET) if(train) label = 1; else label = 2; //cluster labels are written as 1 or 2
                    labels.add(label);
                    data += point.X()+" "+point.Y()+" "+label+"\n";
                }
                // The header layout (name line, then size and class count after a colon) is what
                // loadDataset parses back.
                fw.write("#Dataset\n#size:"+dataset.size()+"\n#Num classes:"+labels.size()+"\n");
                fw.write(data);
            }finally{
                if(fw != null) fw.close();
            }
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Loads the given input stream as a dataset.
     * If the stream contains a dataset with classes exceeding the requested mode,
     * then null will be returned.
     *
     * @param stream  the stream containing the dataset
     * @param selectionMode  the selection mode of the calling frame
     * @returns  a new Dataset with the datapoints from the stream, or null
     */
    public static Dataset loadDataset(InputStream stream, int selectionMode){
        Scanner in = new Scanner(stream);
        // The file must start with three header lines; a missing line makes nextLine throw.
        in.nextLine(); //ignore the first line.
        String sizeLine = in.nextLine();
        int i = sizeLine.lastIndexOf(":");
        int size = Integer.parseInt(sizeLine.substring(i+1).trim());
        // A size of 0 returns before the class line is read, so such a file needs only two header
        // lines.
        if(size == 0) return new Dataset(); //special case for creating a blank dataset.
        String numClassLine = in.nextLine();
        i = numClassLine.lastIndexOf(":");
        int num = Integer.parseInt(numClassLine.substring(i+1).trim());
        // The single-class style accepts at most one class and the binary style at most two; any
        // other style accepts any count.
        if(selectionMode == DataPanel.SINGLE_CLASS && num > 1 || selectionMode == DataPanel.BINARY && num > 2){
            return null;
        }
        Dataset data = new Dataset();
        while(in.hasNextLine()){
            String next = in.nextLine();
            // Fields split on runs of spaces; only the first three are used, and a line with fewer
            // values or an empty line throws.
            String tokens[] = next.split("[ ]+");
            double values[] = new double[tokens.length];
            for(int j=0;j<values.length;j++){
                values[j] = Double.parseDouble(tokens[j]);
            }
            data.addDatapoint(values[0], values[1], values[2]);
        }
        return data;
    }

    /**
     * Loads the given file as a dataset.
     *
     * @param file  the filename where the data is stored.
     * @param selectionMode  the selection mode of the calling frame
     * @effects  creates a new Dataset object with data from the file.
     * @throws IOException  if the file could not be read
     */
    public static Dataset loadDataset(File file, int selectionMode) throws IOException{
        FileInputStream stream = null;
        try{
            try{
                stream = new FileInputStream(file);
                // The finally block closes the stream after the load returns; a null from a
                // rejected class count is passed straight back.
                return loadDataset(stream, selectionMode);
            }finally{
                if(stream != null) stream.close();
            }
        }catch(IOException e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Saves the image displayed in the given Plotter.
     *
     * @param plotter  a Plotter containing the image to save
     * @param file  the file (name) to write the image too.
     * @modifies  disk
     * @effects  saves the image in the give Plotter
     * @returns  false if the file could not be written
     */
    public static boolean saveImage(Plotter plotter, File file){
        // The image matches the plotter's current size; a zero width or height makes the
        // constructor throw.
        BufferedImage image = new BufferedImage(plotter.getWidth(), plotter.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics = image.createGraphics();
        plotter.paintComponent(graphics);
        try{
            ImageIO.write(image, "png", file);
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the extension of the given file.
     *
     * @param file  the file to get the extension of
     * @returns  the file extention as a String
     */
    public static String getExtension(File file) {
        String extension = null;
        String name = file.getName();
        int i = name.lastIndexOf('.');

        // A leading dot (hidden file) or a trailing dot gives no extension, so null is returned.
        if (i > 0 &&  i < name.length() - 1) {
            extension = name.substring(i+1).toLowerCase();
        }
        return extension;
    }
}
