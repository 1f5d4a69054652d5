/*
 * Unpacks a zip stream into folders under an output root, sorting entries by name. Voice entries
 * go to a shared voice folder, image entries to an image folder inside a folder named after the
 * zip file, and all other files into that package folder. Each target path passes through
 * resolveInRoot. Any exception, including one it throws, is logged and stops the remaining
 * entries.
 */
package com.seltavik.ld.lang.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

	private InputStream input;
	private String outputRoot, packageFolder, zipFileName;

	public ZipExtractor(InputStream input, String outputRoot, String zipFileName) {
		this.input = input;
		this.outputRoot = outputRoot;
		this.zipFileName = zipFileName;
	}

	public void extract() {

		try {
			// The package folder is the zip name up to its first dot: pack.v2.zip gives pack.
			packageFolder = zipFileName.split("\\.")[0];
			ZipInputStream inputstream = new ZipInputStream(input);
			ZipEntry entry;
			FileOutputStream output = null;
			while((entry = inputstream.getNextEntry()) != null) {
				if(entry.isDirectory()) {
					String name = entry.getName();
					resolveInRoot(name);
					createDirectory(name);
					
				}
				else {
					byte[]buffer = new byte[1024];
					// Backslash and slash names are handled the same way; the image case keeps the
					// text six characters past where image starts, so res/image/a.png becomes
					// pack/image/a.png.
					if(entry.getName().indexOf("\\")!=-1) {
						if(entry.getName().contains("voice"))
							output = new FileOutputStream(resolveInRoot("voice/"+entry.getName().substring(entry.getName().indexOf("\\") +1, entry.getName().length())));
						else if(entry.getName().contains("image"))
							output = new FileOutputStream(resolveInRoot(packageFolder+"/image/"+entry.getName().substring(entry.getName().indexOf("image") +6, entry.getName().length())));
						else
							output = new FileOutputStream(resolveInRoot(packageFolder+"/"+entry.getName().substring(entry.getName().indexOf("\\") + 1, entry.getName().length())));
					}
					else if(entry.getName().indexOf("/")!=-1) {
						if(entry.getName().contains("voice"))
							output = new FileOutputStream(resolveInRoot("voice/"+entry.getName().substring(entry.getName().indexOf("/") +1, entry.getName().length())));
						else if(entry.getName().contains("image"))
							output = new FileOutputStream(resolveInRoot(packageFolder+"/image/"+entry.getName().substring(entry.getName().indexOf("image") +6, entry.getName().length())));
						else
							output = new FileOutputStream(resolveInRoot(packageFolder+"/"+entry.getName().substring(entry.getName().indexOf("/") + 1, entry.getName().length())));
					}
					else {
						createDirectory(packageFolder);
						output = new FileOutputStream(resolveInRoot(packageFolder+"/"+entry.getName()));
					}
					BufferedOutputStream bufferoutputstream = new BufferedOutputStream(output, buffer.length);
					int length = -1;
					length = inputstream.read(buffer);
					while(length != -1) {
						bufferoutputstream.write(buffer, 0, length);
						length = inputstream.read(buffer);
					}
					// An entry whose name has no separator is written under the package folder.
					inputstream.closeEntry();
					bufferoutputstream.close();
				}
				
			}
			inputstream.close();

			Log.i( "My tag   ", "Success");
		} catch (Exception e) {
			System.out.println("Decompress : "+e);
			Log.e( "Decompress    ", "   unzip  ", e);
		}
	}


	/**
	 * outputRoot is joined to relative paths by plain concatenation, so the base is outputRoot
	 * itself when it ends with a separator and otherwise its parent; an empty root means the
	 * current folder.
	 */
	private File resolveInRoot(String relativePath) throws IOException {
		File root;
		if (outputRoot.isEmpty())
			root = new File(".");
		else if (outputRoot.endsWith("/") || outputRoot.endsWith(File.separator))
			root = new File(outputRoot);
		else
			root = new File(outputRoot).getAbsoluteFile().getParentFile();
		String basePath = root.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		File target = new File(outputRoot + relativePath).getCanonicalFile();
		String targetPath = target.getPath();
		// The canonical target must be the base or lie inside it, so an entry whose resolved path
		// leaves the base throws.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
			throw new IOException("Entry is outside of the output folder: " + relativePath);
		return target;
	}

	/**
	 * mkdirs also creates any missing parent folders.
	 */
	private void createDirectory(String dir) {
		File f = new File(outputRoot + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}


}
