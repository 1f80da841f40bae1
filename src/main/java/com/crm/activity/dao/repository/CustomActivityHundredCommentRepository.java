/*
 * Spring Data repository of hundred-comment rows, with only the inherited base methods.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityHundredCommentTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityHundredCommentRepository extends BaseRepository<CustomActivityHundredCommentTable> {
}
