/*
 * Reads customers and their cIds through a mapper and a repository, counts a customer's activities
 * other than a given code, and changes wallet balances. The three updateBalance overloads all lead
 * into the list form. That form adds each amount to the customer row and builds one history entry
 * per change, then passes all histories to the wallet-history service in one call. These methods
 * roll back on any exception, so a missing customer or a failed history write reverts every
 * balance already changed in the batch.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomInfoMapper;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.service.CustomInfoService;
import com.crm.activity.service.CustomWalletHistoryService;
import com.crm.rely.backend.core.dto.custom.CustomGetCidDto;
import com.crm.rely.backend.core.entity.custom.info.CustomSearchGetCidEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdateBalanceEntity;
import com.crm.rely.backend.core.entity.custom.wallet.history.CustomWalletHistoryAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.view.CustomInfoGetCidView;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Customers: their cIds, their activities and their wallet.
 */
@Service
public class CustomInfoServiceImpl implements CustomInfoService {

    @Autowired
    private CustomInfoRepository repository;

    @Autowired
    private CustomInfoMapper mapper;

    @Autowired
    private CustomWalletHistoryService customWalletHistoryService;

    @Override
    public List<CustomGetCidDto> getCidList(CustomSearchGetCidEntity entity) throws ServiceException {
        List<CustomInfoGetCidView> views = mapper.listCustomCid(entity);
        List<CustomGetCidDto> dtos = new ArrayList<>(views.size());
        for (CustomInfoGetCidView view : views) {
            dtos.add(transform(view));
        }
        return dtos;
    }

    @Override
    public CustomGetCidDto getFirstByCustomCid(Long cId) throws ServiceException {
        CustomInfoGetCidView view = mapper.getFirstByCustomCid(cId);
        // Returns null instead of throwing when no customer has this cId.
        return view == null ? null : transform(view);
    }

    @Override
    public CustomInfoTable getFirstByCustomId(Long customId) throws ServiceException {
        return repository.getFirstById(customId);
    }

    /**
     * The three count variants differ only in what they pass to one mapper query. Each passes
     * either a login filter or null for none, and its last flag is true for the two Active
     * variants and false otherwise.
     */
    @Override
    public Integer countActivityActiveByNotCode(Long customId, Long login, String code) throws ServiceException {
        return mapper.countActivityByNotCode(customId, login, code, true);
    }

    @Override
    public Integer countActivityActiveByNotCode(Long customId, String code) throws ServiceException {
        return mapper.countActivityByNotCode(customId, null, code, true);
    }

    @Override
    public Integer countActivityByNotCode(Long customId, String code) throws ServiceException {
        return mapper.countActivityByNotCode(customId, null, code, false);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateBalance(Long customId, BigDecimal amount) throws ServiceException {
        // Passes a null note, which ends up in the history entry.
        updateBalance(customId, amount, null);
    }

    /**
     * Adds the amount to the customer's wallet and writes the movement to its history.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateBalance(Long customId, BigDecimal amount, String note) throws ServiceException {
        CustomUpdateBalanceEntity entity = new CustomUpdateBalanceEntity();
        entity.setCustomId(customId);
        entity.setBalance(amount);
        entity.setNote(note);
        // Wraps the single change in a one-element list so that it shares the balance and history
        // logic of the list form.
        List<CustomUpdateBalanceEntity> entities = new ArrayList<>(1);
        entities.add(entity);
        updateBalance(entities);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateBalance(List<CustomUpdateBalanceEntity> entities) throws ServiceException {
        List<CustomWalletHistoryAddEntity> histories = new ArrayList<>(entities.size());
        for (CustomUpdateBalanceEntity entity : entities) {
            // A missing customer stops the whole list with custom_not_found, and the rollback also
            // reverts rows saved for earlier entries.
            CustomInfoTable table = repository.findFirstById(entity.getCustomId());
            if (table == null) {
                throw ServiceException.exception("custom_not_found");
            }
            // A null stored balance counts as zero. Example: a stored null plus 50.00 gives 50.00,
            // and a later -20.00 gives 30.00.
            table.setBalance((table.getBalance() == null ? BigDecimal.ZERO : table.getBalance()).add(entity.getBalance()));
            repository.save(table);

            // The history records the amount of this change, not the new balance, together with
            // the customer's id and cId.
            CustomWalletHistoryAddEntity history = new CustomWalletHistoryAddEntity();
            history.setCustomId(table.getId());
            history.setCId(table.getCId());
            history.setAmount(entity.getBalance());
            history.setNote(entity.getNote());
            history.setSource(entity.getSource());
            histories.add(history);
        }
        // The histories are written only after every balance has been saved, so none is written if
        // any customer is missing.
        customWalletHistoryService.add(histories);
    }

    /**
     * Copies properties from the view into the DTO by matching names.
     */
    private static CustomGetCidDto transform(CustomInfoGetCidView view) {
        CustomGetCidDto dto = new CustomGetCidDto();
        BeanUtils.copyProperties(view, dto);
        return dto;
    }
}
