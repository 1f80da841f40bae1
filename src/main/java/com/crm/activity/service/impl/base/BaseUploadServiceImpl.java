package com.crm.activity.service.impl.base;

import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Base of the services that take uploads: checks a file and stores it under the upload folder.
 */
public class BaseUploadServiceImpl {

    @Value("${crm.upload.path}")
    private String uploadPath;

    /**
     * Stores the file under the upload folder plus middlePath, with a new name that keeps its
     * extension, and returns the stored path below the upload folder.
     */
    public String saveFile(String middlePath, MultipartFile file) throws Exception {
        String extension = StringUtils.getFilenameExtension(file.getOriginalFilename());
        String path = middlePath + "/" + UUIDUtil.getUUID() + (Strings.isNullOrEmpty(extension) ? "" : "." + extension);
        File target = new File(uploadPath, path);
        target.getParentFile().mkdirs();
        file.transferTo(target.getAbsoluteFile());
        return path;
    }

    /**
     * Refuses a missing or empty file.
     */
    public void validated(MultipartFile file) throws ServiceException {
        if (file == null || file.isEmpty()) {
            throw ServiceException.exception("file_empty_error");
        }
    }

    /**
     * Refuses a missing or empty file, and one that is not a video.
     */
    public void validatedVideo(MultipartFile file) throws ServiceException {
        validated(file);
        if (file.getContentType() == null || !file.getContentType().startsWith("video/")) {
            throw ServiceException.exception("file_type_error");
        }
    }
}
