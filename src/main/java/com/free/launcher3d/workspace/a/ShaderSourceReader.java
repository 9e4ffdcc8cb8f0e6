package com.free.launcher3d.workspace.a;

import com.badlogic.gdx.files.FileHandle;

/**
 * Reads shader sources from the .glsl files of one directory. A file holds one section per shader
 * stage, each opened by a line of its own with the section name in brackets, such as "[VS]" for
 * the vertex shader and "[FS]" for the fragment shader; a section runs to the next such line or
 * the end of the file.
 */
public class ShaderSourceReader {

	FileHandle dir;

	public ShaderSourceReader(FileHandle dir) {
		this.dir = dir;
	}

	/**
	 * "name.glsl:VS" gives section VS of name.glsl; without a ":" the whole file is returned. A
	 * section the file lacks gives null.
	 */
	public String getSource(String name) {
		int colon = name.lastIndexOf(':');
		if (colon < 0) {
			return dir.child(name).readString();
		}
		String marker = "[" + name.substring(colon + 1) + "]";
		String[] lines = dir.child(name.substring(0, colon)).readString().split("\r?\n");
		StringBuilder source = null;
		for (String line : lines) {
			String trimmed = line.trim();
			if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
				if (source != null) {
					break;
				}
				if (trimmed.equals(marker)) {
					source = new StringBuilder();
				}
			} else if (source != null) {
				source.append(line).append('\n');
			}
		}
		return source == null ? null : source.toString();
	}
}
