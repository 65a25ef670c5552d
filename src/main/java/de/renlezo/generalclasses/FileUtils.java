/*
 * Static helpers for reading, writing, appending, copying and listing files, each opening and
 * closing its own stream per call. Text readers and FileWriter use the platform default charset,
 * and each written line ends with "\n". Most failures are rethrown as plain Exception with the
 * file name in the message. Directory walks run through collectFiles: listAllFiles turns its
 * result into an array, and expandToFiles turns that into a sorted, duplicate-free list of Files.
 * DebugLog writes every entry through appendLine.
 */
package de.renlezo.generalclasses;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public final class FileUtils
{

    private FileUtils()
    {

    }

    /**
     * Returns the whole text with "\n" after each line, so "a\r\nb" reads as "a\nb\n"; on failure
     * only the cause's message is kept, not the cause itself.
     */
    public static String readText(URL location) throws Exception
    {
        try
        {
            BufferedReader reader;
            StringBuffer sb = new StringBuffer();
            String s;
            reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(location.openStream())));
            do
            {
                s = reader.readLine();
                if (s == null)
                    break;
                sb.append(s);
                sb.append("\n");
            } while (true);
            reader.close();
            return sb.toString();
        } catch (Exception e)
        {
            throw new Exception("Error while reading file '" + location + "'" + "[EasyFile.readLineFileToString(URL)]:\n" + e.getMessage());
        }
    }

    /**
     * An empty file yields "" rather than null.
     */
    public static String readFirstLine(String fileName) throws Exception
    {
        BufferedReader fileReader;
        String res = (fileReader = (new BufferedReader(new InputStreamReader(
                new BufferedInputStream(new FileInputStream(fileName)))))).readLine();
        fileReader.close();
        if (res == null)
        {
            res = "";
        }
        return res;
    }

    /**
     * Overwrites target. Every element must be a String, and a "\n" follows the last one too.
     */
    public static void writeLines(String target, Vector v) throws Exception
    {
        FileWriter wr = new FileWriter(target);
        String line = "\n";
        for (Iterator it = v.iterator(); it.hasNext();)
        {
            String s1 = (String) it.next();
            wr.write(s1, 0, s1.length());
            wr.write(line, 0, line.length());
        }

        wr.close();
    }

    /**
     * Counts lines as readLine sees them: "a\nb" and "a\nb\n" both give 2, and an empty file gives
     * 0.
     */
    public static int countLines(String p) throws Exception
    {
        BufferedReader reader;
        int count;
        reader = null;
        count = 0;
        String curLine;
        boolean end = false;
        try
        {
            reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(p))));
        } catch (Exception e)
        {
            throw new Exception("Could not open file '" + p + "'", e);
        }
        try
        {
            do
            {
                // Closing and nulling the reader at end of input keeps the catch and the check
                // after the loop from closing it a second time.
                if ((curLine = reader.readLine()) == null)
                {
                    reader.close();
                    reader = null;
                    end = true;
                } else
                {
                    count++;
                }
                if (end)
                    break;
            } while (true);
        } catch (Exception e)
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            } catch (Exception e2)
            {
            }
            throw new Exception("Could not read from file '" + p + "'", e);
        }
        if (reader != null)
            reader.close();
        return count;
    }

    /**
     * Same output as the Vector overload, but any failure, a non-String element included, is
     * rethrown with the target named.
     */
    public static void writeLines(String target, List v) throws Exception
    {
        try
        {
            FileWriter wr = new FileWriter(target);
            String line = "\n";

            for (Iterator it = v.iterator(); it.hasNext();)
            {
                String s1 = (String) it.next();
                wr.write(s1, 0, s1.length());
                wr.write(line, 0, line.length());
            }

            wr.close();
            return;
        } catch (Exception e)
        {
            throw new Exception("Could not write data to file '" + target + "'", e);
        }
    }

    public static void writeText(String target, String text) throws Exception
    {
        FileWriter file = new FileWriter(target);
        file.write(text, 0, text.length());
        file.close();
    }

    /**
     * Opens in append mode, which creates the file if it is absent, and closes it after each line.
     */
    public static void appendLine(String target, String line) throws Exception
    {
        String nl = "\n";
        FileWriter f0;
        (f0 = new FileWriter(target, true)).write(line, 0, line.length());
        f0.write(nl, 0, nl.length());
        f0.close();
    }

    /**
     * new File(null) throws NullPointerException, which is turned into false here.
     */
    public static boolean exists2(String fileName)
    {
        File file = null;
        try
        {
            file = new File(fileName);
        } catch (Exception e)
        {
            return false;
        }
        return file.exists();
    }

    public static void writeBytes(String fileName, byte[] bytes) throws Exception
    {
        try
        {
            FileOutputStream fileWriter;
            (fileWriter = new FileOutputStream(fileName)).write(bytes);
            fileWriter.close();
        } catch (Exception e)
        {
            throw new Exception("Error while writing to '" + fileName + "' :" + e.getMessage() + "[EasyFile.writeFile]");
        }
    }

    /**
     * Tells a missing path apart from a directory, so readBytes can report which case failed.
     */
    private static long getFileLength(String fileName) throws Exception
    {
        File file;

        if (!(file = new File(fileName)).exists())
        {
            throw new Exception("Error:  File '" + fileName + "' does not exist![EasyFile.getFileLength()]");
        }
        if (!file.isFile())
        {
            throw new Exception("Error: '" + fileName + "' is not a file![EasyFile.getFileLength()]");
        }
        return file.length();
    }

    /**
     * Needs the whole file from one read call, and a short read counts as an error. Every failure,
     * including those from getFileLength, is wrapped again under one message.
     */
    public static byte[] readBytes(String fileName) throws Exception
    {
        try
        {

            // The length is cast to int to size the buffer.
            int fileLength = (int) getFileLength(fileName);
            byte[] data = new byte[fileLength];
            FileInputStream inputStream;
            int readed;
            if ((readed = (inputStream = new FileInputStream(fileName)).read(data)) == fileLength)
            {
                inputStream.close();
                return data;
            }
            inputStream.close();
            throw new Exception("Error while reading file: Could not read file at once[EasyFile.readFile()]");
        } catch (Exception e)
        {
            throw new Exception("Error while reading file:" + e.getMessage() + "[EasyFile.readFile()]");

        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; target is created or overwritten.
     */
    public static void copyFile(File source, File target) throws IOException
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte buf[] = new byte[1024];
            do
            {
                int i = in.read(buf);
                if (i == -1)
                    break;
                out.write(buf, 0, i);
            } while (true);
            in.close();
            out.close();
        } catch (IOException ioe)
        {
            // If opening the source failed, in and out are both still null; the
            // NullPointerException from in.close() is swallowed by the empty catch.
            try
            {
                in.close();
                out.close();
            } catch (Exception exception1)
            {
            }
            // The new IOException names both paths but does not carry the original cause.
            throw new IOException("Error while coping file '" + source.toString() + "' to file '" + target + "'");
        }
    }

    /**
     * Walks depth-first, so a subdirectory's contents come before the subdirectory itself. The
     * filter is applied at every level, so a rejected directory is never descended into.
     */
    private static Vector collectFiles(File dir, FilenameFilter filter)
    {
        File files[];
        if (filter != null)
        {
            files = dir.listFiles(filter);
        } else
        {
            files = dir.listFiles();
        }
        // listFiles returns null when dir is not a directory or cannot be read, which gives an
        // empty result.
        if (files == null)
            return new Vector();
        Vector fileList = new Vector();
        for (int i = 0; i < files.length; i++)
        {
            Vector subFileList = new Vector();
            if (files[i].isDirectory())
                fileList.addAll(collectFiles(files[i], filter));
            fileList.add(files[i]);
        }

        return fileList;
    }

    /**
     * base itself is not in the result, but every subdirectory below it is.
     */
    public static File[] listAllFiles(File base)
    {
        Vector fileList = collectFiles(base, null);
        File list[] = new File[fileList.size()];
        for (int i = 0; i < fileList.size(); i++)
        {
            list[i] = (File) fileList.elementAt(i);
        }

        return list;
    }
    
    /**
     * Retrieves all children (recursively) from dirs
     * @param files contains files and directories
     * @return the files, plus all entries below the given directories, sorted by path
     */
    public static List expandToFiles(List files)
    {
        // A TreeSet of path strings drops duplicates and sorts in String order; "." sorts before
        // "/", so "a.txt" comes before "a/b".
        SortedSet result = new TreeSet();
        for (Iterator it = files.iterator(); it.hasNext();)
        {
            File item = (File) it.next();
            // Anything that is not a regular file is expanded, a missing path included; a missing
            // path adds nothing, since listing it returns null.
            if (item.isFile())
            {
                if (!result.contains(item.getPath()))
                    result.add(item.getPath());
            } else
            {
                File[] fileList = FileUtils.listAllFiles(item);
                for (int i = 0; i < fileList.length; i++)
                {
                    if (!result.contains(fileList[i].getPath()))
                        result.add(fileList[i].getPath());
                }
            }
        }
        // Paths are turned back into File objects in sorted order.
        List list = new ArrayList();
        for (Iterator it = result.iterator(); it.hasNext();)
        {
            String path = (String) it.next();
            list.add(new File(path));
        }
        return list;
    }
    
}
