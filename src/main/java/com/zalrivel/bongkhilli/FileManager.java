/*
 * Stores and reads named text files in the directory given by UniversalConstant.EXTERNAL_CACHE.
 * Writes either append or overwrite, and reads return the file's lines as an array, which is empty
 * when the file is absent. Errors are logged through L or printed, never thrown, so callers get no
 * signal that a write failed.
 */
package com.zalrivel.bongkhilli;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileManager
{
	public void saveInternalCache()
	{
	}

	/**
	 * This overload always appends, so any existing content is kept.
	 */
	public void saveExternalCache(String fileName, String data)
	{
		WriteData(new File(UniversalConstant.EXTERNAL_CACHE, fileName),data,true);
	}

	public void saveExternalCache(String fileName, String data, boolean append)
	{
		WriteData(new File(UniversalConstant.EXTERNAL_CACHE, fileName),data,append);
	}

	/**
	 * With append false the file is truncated first. The stream is closed in finally even when the
	 * write fails, and any IOException, including a missing directory, is only logged.
	 */
	private void WriteData(File file, String data, boolean append)
	{
		FileOutputStream fOutput = null;
		try
		{
			fOutput = new FileOutputStream(file,append);
			fOutput.write(data.getBytes());
		}
		catch (IOException e)
		{
			L.d("Write to external cache error IOExceptiom: \n" + e);
		}
		finally
		{
			if (fOutput != null)
			{
				try
				{
					fOutput.close();
				}
				catch(IOException e1)
				{
					L.d(e1.toString());
				}
			}
		}
	}

	public boolean isExist(String fileName)
	{
		return(new File(UniversalConstant.EXTERNAL_CACHE,fileName)).exists();
	}

	public String[] readFromFile(String fileName)
	{
		return ReadFile(new File(UniversalConstant.EXTERNAL_CACHE,fileName));
	}

	/**
	 * Reads in two passes. The first counts the lines to size the array; then the channel is
	 * rewound and a second pass fills it. For example, a file holding "v", "x" and "y" on three
	 * lines gives length 3 and the array {"v","x","y"}.
	 */
	private String[] ReadFile(File file)
	{
		int length = 0;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{
			L.d("File inputstream exception in readFile");
		}

		// A missing file yields an empty array, which the callers treat as no cache.
		if (file.exists() == false)
			return new String[]{};

		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

		try
		{
			while ((reader.readLine()) != null)
				length++;
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		// rewind the stream so the lines can be read a second time
		try
		{
			fis.getChannel().position(0);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		String data[] = new String[length];


		String line;
		int i = 0;
		try
		{
			while (true)
			{

				line = reader.readLine();
				if (line == null)
				{
					break;
				}
				data[i] = line;
				i++;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * The result of delete is ignored; a missing file is simply left alone.
	 */
	public void removeFile(String fileName)
	{
		File fileToBeDeleted = new File(UniversalConstant.EXTERNAL_CACHE, fileName);
		if (fileToBeDeleted.exists())
			fileToBeDeleted.delete();
	}

}
