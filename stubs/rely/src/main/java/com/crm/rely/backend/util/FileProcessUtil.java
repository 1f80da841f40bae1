// Stands in for the shared library: reads a template file from the class path or the disk.
package com.crm.rely.backend.util;

import com.crm.rely.backend.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileProcessUtil {

    public static String getFileContent(String name) throws ServiceException {
        try (InputStream in = FileProcessUtil.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw ServiceException.exception("template_not_found");
        }
    }
}
