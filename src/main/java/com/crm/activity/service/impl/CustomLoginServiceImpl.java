/*
 * Reads and updates the trading-login rows of customers. Most single-login updates fetch the row
 * by login through getLocked, change a few columns, and save it in a transaction that rolls back
 * on any exception. The status update instead works on many logins at once, and the credit-loss
 * update finds its row by id. The closed-functions column holds a comma-joined set of codes, which
 * the two updateCloseFunctions overloads merge into or remove from through split.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomLoginMapper;
import com.crm.activity.dao.repository.CustomLoginRepository;
import com.crm.activity.service.CustomLoginService;
import com.crm.rely.backend.core.dto.web.activity.close.function.WebActivityCloseFunctionDto;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginLeverageEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateActivationEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateCreditLossEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateGroupTypeEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateStatusEntity;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.view.CustomLoginBalanceAndTradeNumberView;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The customers' trading logins, kept in custom_login.
 */
@Service
public class CustomLoginServiceImpl implements CustomLoginService {

    @Autowired
    private CustomLoginRepository repository;

    @Autowired
    private CustomLoginMapper mapper;

    @Override
    public CustomLoginTable getByLogin(Long login) throws ServiceException {
        return repository.getFirstByLogin(login);
    }

    @Override
    public CustomLoginTable getByCustomIdAndLogin(Long customId, Long login) throws ServiceException {
        return repository.getFirstByCustomIdAndLogin(customId, login);
    }

    @Override
    public List<CustomLoginTable> getByCustomId(Long customId) throws ServiceException {
        return repository.getAllByCustomId(customId);
    }

    /**
     * The MT4 logins first, then the MT5 ones.
     */
    @Override
    public List<CustomLoginBalanceAndTradeNumberView> getBalanceAndTradeNumberViewList(String yyyyMM, Long cId) throws ServiceException {
        // The mapper's result is copied into a new ArrayList so the MT5 rows can be appended to
        // it. Both calls pass the same month string and cId to one query, differing only in the
        // platform name.
        List<CustomLoginBalanceAndTradeNumberView> views = new ArrayList<>(mapper.getBalanceAndTradeNumberViewList("MT4", yyyyMM, cId));
        views.addAll(mapper.getBalanceAndTradeNumberViewList("MT5", yyyyMM, cId));
        return views;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(CustomLoginLeverageEntity entity) throws ServiceException {
        // Leverage and login status are both overwritten as given, null included.
        CustomLoginTable table = getLocked(entity.getLogin());
        table.setLeverage(entity.getLeverage());
        table.setLoginStatus(entity.getLoginStatus());
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(CustomLoginUpdateActivationEntity entity) throws ServiceException {
        // The activation, cumulative and quota columns are overwritten together, null included.
        CustomLoginTable table = getLocked(entity.getLogin());
        table.setActivation(entity.getActivation());
        table.setCumulativeAmount(entity.getCumulativeAmount());
        table.setQuotaAmount(entity.getQuotaAmount());
        repository.save(table);
    }

    /**
     * A null loginStatus or valid leaves that column as it is.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(CustomLoginUpdateStatusEntity entity) throws ServiceException {
        // Logins that have no row are skipped without an error, and an empty list saves nothing.
        List<CustomLoginTable> tables = repository.findAllByLoginIn(entity.getLogins());
        for (CustomLoginTable table : tables) {
            if (entity.getLoginStatus() != null) {
                table.setLoginStatus(entity.getLoginStatus());
            }
            if (entity.getValid() != null) {
                table.setValid(entity.getValid());
            }
        }
        repository.save(tables);
    }

    /**
     * closeFunctions is a comma list of function codes: closed 1 adds them to the login's closed
     * functions, any other value takes them off.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateCloseFunctions(Long login, String closeFunctions, Integer closed) throws ServiceException {
        CustomLoginTable table = getLocked(login);
        Set<String> functions = split(table.getCloseFunctions());
        // Only an Integer equal to 1 adds the codes; null or any other value removes them.
        if (Integer.valueOf(1).equals(closed)) {
            functions.addAll(split(closeFunctions));
        } else {
            functions.removeAll(split(closeFunctions));
        }
        // Example: stored "a,b" closed with "b, c" becomes "a,b,c", and then reopening "a" leaves
        // "b,c". An empty set is stored as an empty string, not as null.
        table.setCloseFunctions(String.join(",", functions));
        repository.save(table);
    }

    @Override
    public void updateCloseFunctions(Long login, List<WebActivityCloseFunctionDto> closeFunctions, Integer closed) throws ServiceException {
        // The codes are joined here and split again by the String overload, so a code that
        // contains a comma would become two codes.
        List<String> codes = new ArrayList<>(closeFunctions.size());
        for (WebActivityCloseFunctionDto dto : closeFunctions) {
            codes.add(dto.getCloseFunction());
        }
        updateCloseFunctions(login, String.join(",", codes), closed);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateCreditLoss(CustomLoginUpdateCreditLossEntity entity) throws ServiceException {
        // Found by row id rather than by login, so a missing row reports info_not_found instead of
        // login_not_found.
        CustomLoginTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        table.setCreditLoss(entity.getCreditLoss());
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateGroupType(CustomLoginUpdateGroupTypeEntity entity) throws ServiceException {
        // The modify IP, time and user are copied from the entity as given; nothing here fills
        // them in.
        CustomLoginTable table = getLocked(entity.getLogin());
        table.setGroupType(entity.getGroupType());
        table.setModifyIp(entity.getModifyIp());
        table.setModifyTime(entity.getModifyTime());
        table.setModifyUser(entity.getModifyUser());
        repository.save(table);
    }

    /**
     * Turns a missing row into login_not_found, so callers can use the result without a null
     * check.
     */
    private CustomLoginTable getLocked(Long login) throws ServiceException {
        CustomLoginTable table = repository.findFirstByLogin(login);
        if (table == null) {
            throw ServiceException.exception("login_not_found");
        }
        return table;
    }

    /**
     * Parses a comma list into an ordered set of trimmed, non-blank codes. For example, " a, ,b,a"
     * gives [a, b], and null or empty input gives an empty set that callers can still add to.
     */
    private static Set<String> split(String functions) {
        Set<String> set = new LinkedHashSet<>();
        if (!Strings.isNullOrEmpty(functions)) {
            for (String function : Arrays.asList(functions.split(","))) {
                if (!function.trim().isEmpty()) {
                    set.add(function.trim());
                }
            }
        }
        return set;
    }
}
