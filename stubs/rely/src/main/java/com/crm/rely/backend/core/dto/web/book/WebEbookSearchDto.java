// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.book;

import lombok.Data;

@Data
public class WebEbookSearchDto {
}
