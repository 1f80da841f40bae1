// Stands in for the shared library: the signed-in session a handler is given (see InfoEntityResolver).
package com.crm.rely.backend.core.entity.custom.info;

import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;

import lombok.Data;

@Data
public class InfoEntity {

    private PrefixEnum prefix;
    private CustomInfoEntity customInfo;
    private UserInfoTable ibInfo;
}
