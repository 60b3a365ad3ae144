/*
 * Copies each vertex and fragment shader from assets into a new temp directory, under .vert and
 * .frag names, because glslangValidator picks the stage from the extension. It then runs the tool
 * with -l, which links the pair as one program. A nonzero exit fails the test with the tool's
 * output in the message. glslangValidator must be on the PATH; otherwise start throws. A fresh
 * directory each run keeps Files.copy from meeting an existing target.
 */
package com.obrofen.livewallpaper.jellyfish;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** The shaders that Shader.initShader loads, checked by glslangValidator as GLSL ES 1.00. */
public class ShaderAssetsTest {

	@Test
	public void eachShaderPairCompilesAndLinks() throws Exception {
		Path dir = Files.createTempDirectory("shaders");
		for (String name : new String[] {"skybox", "jellyfish", "plankton", "ray"}) {
			Path vertex = Files.copy(Paths.get("src/main/assets", name + "-vs.txt"), dir.resolve(name + ".vert"));
			Path fragment = Files.copy(Paths.get("src/main/assets", name + "-fs.txt"), dir.resolve(name + ".frag"));
			Process validator = new ProcessBuilder("glslangValidator", "-l", vertex.toString(), fragment.toString())
					.redirectErrorStream(true).start();
			// Reading all the output before waitFor keeps the tool from blocking on a full pipe.
			String output = new String(validator.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(name + ": " + output, 0, validator.waitFor());
		}
	}
}
