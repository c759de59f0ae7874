/*
 * Implements the cloud-only query backend for user and group records. query turns the params into
 * a query string, sends a GET to the users or groups endpoint, and turns the JSON "Result" array,
 * or "Count", into a list. update and delete send PUT or DELETE requests by object id. updateData
 * either calls the server's atomic add, or queries the matching rows, changes one field on each in
 * memory and saves it. Each update, delete and updateData call, and query when called directly,
 * first checks HttpClient availability, and insert is refused.
 */
package com.ixvirex.sdk.core;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.priv.BaseCloudQuery;
import com.ixvirex.sdk.core.priv.HttpClient;
import com.ixvirex.sdk.core.priv.QueryParams;
import com.ixvirex.sdk.core.priv.ClassUtil;
import com.ixvirex.sdk.internal.DroiLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudUserQuery extends BaseCloudQuery {
  //用于打印日志的TAG
  private static final String logTag = "CloudUser";

  /**
   * Lazily created shared instance; getInstance is synchronized so concurrent first calls create
   * only one.
   */
  private static CloudUserQuery instance = null;

  public synchronized static CloudUserQuery getInstance() {
    if (instance == null) {
      instance = new CloudUserQuery();
    }
    return instance;
  }

  @Override
  public String getQueueName() {
    return "DroiQueryOPQueueCloud";
  }

  /**
   * Both insert entry points throw an unchecked exception instead of returning an error.
   */
  @Override
  public DroiError insertObject(Object obj, String id) {
    throw new RuntimeException("Not allowed to call insert");
  }

  @Override
  public DroiError insert(QueryParams<String, Object> queryParams) {
    throw new RuntimeException("Not allowed to call insert");
  }

  @Override
  public List query(QueryParams<String, Object> queryParams, DroiError droiError) {
    // A null error holder is replaced by a local one, so the caller cannot read the result code in
    // that case.
    if (droiError == null) droiError = new DroiError();

    List ret = new ArrayList();

    //检测是否可用
    DroiError error = HttpClient.checkAvailable();
    if (!error.isOk()) {
      droiError.copy(error);
      return ret;
    }

    //获取表名
    String tableName = (String) CloudStorageDBHelper.getValue(queryParams, "select");

    //查询的target class
    Class tc = DroiObject.getCustomClassWithClassName(tableName);
    // If the name maps to a registered custom class, that class's Droi name replaces it and tc is
    // later passed to fromJson; otherwise tc stays null.
    if (tc != null)
      tableName = ClassUtil.getDroiClassName(tc);


    String operator = CloudStorageDBHelper.getOperator(queryParams);
    String order = CloudStorageDBHelper.getOrder(queryParams);
    //处理limit offset
    Integer limit = null;
    Integer offset = null;
    // limit and offset stay null when absent, and buildQueryString receives them that way.
    if (queryParams.containsKey("limit")) {
      limit = (Integer) CloudStorageDBHelper.getValue(queryParams, "limit");
    }

    if (queryParams.containsKey("offset")) {
      offset = (Integer) CloudStorageDBHelper.getValue(queryParams, "offset");
    }

    String queryString = CloudStorageDBHelper.buildQueryString(operator, order, limit, offset, queryParams.containsKey("count"));
    if (queryString == null) {
      //生成query失败
      droiError.setCode(1070001);
      droiError.setAppendedMessage("gen query fail.");
      return ret;
    }

    // Only the table name "_User" goes to the users endpoint; every other name goes to the groups
    // endpoint.
    String url = tableName.equals("_User") ? "/droi/users/v2" :
            "/droi/groups/v2";

    // An empty query string leaves the bare path with no "?".
    if (!queryString.isEmpty())
      url += "?" + queryString;

    String body =
            HttpClient.request(url, "GET",
                    null, null, HttpClient.RequestMode.DEFAULT, droiError);

    if (!droiError.isOk()) {
      return ret;
    }

    //JSON解析返回的结果
    try {
      JSONObject jsonObject = new JSONObject(body);

      // With "count" the response is read as a number under "Count" and returned as the only list
      // element.
      if (queryParams.containsKey("count")) {
        ret.add(jsonObject.getInt("Count"));
        return ret;
      }

      JSONArray reArray = jsonObject.getJSONArray("Result");

      for (int i = 0; i < reArray.length(); i++) {
        ret.add(DroiObject.fromJson(reArray.getJSONObject(i), tc));
      }

    } catch (JSONException e) {
      DroiLog.e(logTag, "parse json fail.");
      droiError.setCode(1070001);
      droiError.setAppendedMessage("parse json fail");
      return ret;
    }

    // Reached only after parsing succeeds; clears the code and message left by the request.
    droiError.setCode(0);
    droiError.setAppendedMessage(null);
    return ret;
  }

  @Override
  public DroiError update(QueryParams<String, Object> queryParams) {
    DroiError error = HttpClient.checkAvailable();
    if (!error.isOk()) {
      return error;
    }

    String tableName = DroiQuery.getTableName(queryParams);
    if (tableName == null) {
      return new DroiError(1070012, "table not found");
    }

    String basePath = tableName.equals("_User") ? "/droi/users/v2" :
            "/droi/groups/v2";

    //获取被更新的对象
    List list = (List) CloudStorageDBHelper.getValue(queryParams, "update");

    // The update value must be a two-element list, and only its first element, the object, is used
    // here.
    if (list == null || list.size() != 2)
      return new DroiError(1070012, "obj not found");

    DroiObject obj = (DroiObject) list.get(0);

    // Objects referenced inside obj are saved first, before the PUT sends obj.
    if (obj.isReferenceDataDirty()) {
      //更新自定义数据内部的obj引用
      error = CloudStorageDBHelper.saveReferences(obj);
      if (!error.isOk()) {
        if (error == null) {
          error = new DroiError(1070001, "obj is not dirty. " + obj);
        }
        return error;
      }
    }

    // For example, a user with id "abc" gives "/droi/users/v2/abc".
    String url = String.format("%s/%s", basePath, obj.getObjectId());

    // toJson reports failures through the same error object returned by the earlier checks.
    JSONObject tmpObj = obj.toJson(error);
    if (!error.isOk()) {
      return error;
    }
    HttpClient.request(url, "PUT", tmpObj.toString(),
            null, HttpClient.RequestMode.DEFAULT, error);

    return error;
  }
  private DroiError deleteByQuery(QueryParams<String, Object> queryParams) {
    DroiError error = new DroiError();
    // Works on a copy so that removing "delete" and setting "select" leaves the caller's params
    // unchanged.
    QueryParams<String, Object> param = QueryParams.copy(queryParams);
    param.remove("delete");
    String className = DroiQuery.getTableName(param);
    if (className == null) {
      return new DroiError(1070001, "table not found");
    }
    param.put("select", className);
    boolean isUser = className.equals("_User");
    // Fetches all matching rows, then deletes them one at a time; a failing delete stops the loop
    // and the rows deleted before it stay deleted.
    List deleteObjects = query(param, error);
    if (!error.isOk()) {
      return error;
    }

    for (Object obj : deleteObjects) {
      error = deleteObject(className, isUser, ((DroiObject) obj).getObjectId());
      if (!error.isOk()) {
        return error;
      }
    }

    // Returns the last delete's result, or the query's result when nothing matched.
    return error;
  }

  private DroiError deleteObject(String className, boolean isUser, String id) {
    String basePath = isUser ? "/droi/users/v2" :
            "/droi/groups/v2";

    String url = String.format("%s/%s", basePath, id);

    DroiError error = new DroiError();
    HttpClient.request(url, "DELETE",
            null, null, HttpClient.RequestMode.DEFAULT, error);
    return error;
  }

  @Override
  public DroiError delete(QueryParams<String, Object> queryParams) {
    DroiError error = HttpClient.checkAvailable();
    if (!error.isOk()) {
      return error;
    }
    List value = (List) CloudStorageDBHelper.getValue(queryParams, "delete");
    // One element means delete by query, two means delete the single object in the first element,
    // and longer lists are rejected.
    if (value == null || value.size() > 2) {
      return new DroiError(1070012, "wrong args.");
    }
    if (value.size() == 1) {
      return deleteByQuery(queryParams);
    }
    String className = DroiQuery.getTableName(queryParams);
    if (className == null) {
      return new DroiError(1070001, "table not found");
    }
    DroiObject obj = (DroiObject) value.get(0);
    return deleteObject(className, className.equals("_User"), obj.getObjectId());
  }

  @Override
  public DroiError updateData(QueryParams<String, Object> queryParams) {
    DroiError error = HttpClient.checkAvailable();
    if (!error.isOk()) {
      return error;
    }

    // A copy, because the keys removed and added below must not leak into the caller's params.
    QueryParams<String, Object> par = QueryParams.copy(queryParams);

    //获取表名
    List value = par.getValues("updateData");
    if (value.size() != 1) {
      return new DroiError(1070012, null);
    }

    // The first updateData value is a list whose first item is the table name.
    List objClazz = (List) value.get(0);

    String tableName = (String) objClazz.get(0);

    Class tc = DroiObject.getCustomClassWithClassName(tableName);
    if (tc != null) {
      tableName = ClassUtil.getDroiClassName(tc);
    }

    DroiObject obj = null;
    if (par.containsKey("atomic"))
      obj = (DroiObject) CloudStorageDBHelper.getValue(par, "atomic");

    // The atomic path has the server add amount to key, writes the returned value into the object
    // and clears its dirty state.
    if (obj != null) {
      List add = (List) par.getValues("add").get(0);
      String key = (String) add.get(0);
      int amount = (int) add.get(1);
      JSONObject result = HttpClient
              .atomicAdd(tableName, obj.getObjectId(), key, amount, error);
      if (!error.isOk()) {
        return error;
      }
      try {
        if (CloudStorageDBHelper.setFieldValue(key, obj, result.getInt(key))) {
          obj.clearDirty();
        } else {
          return new DroiError(1070001, "update value fail.");
        }
      } catch (JSONException e) {
        return new DroiError(1070001, "Get result from json fail.");
      }
      return new DroiError();
    }

    List add = par.getValues("add");
    List set = par.getValues("set");

    // Removing the update keys and setting "select" turns the copy into a plain query for the rows
    // to change.
    par.remove("add");
    par.remove("set");
    par.remove("updateData");
    par.put("select", tableName);
    List rows = query(par, error);
    if (!error.isOk()) {
      return error;
    }

    // add is checked before set, so when both are given only add is applied, and only its first
    // entry.
    if (add != null) {
      List addArgs = (List) add.get(0);
      String key = (String) addArgs.get(0);
      int amount = (int) addArgs.get(1);
      // Rows whose field is null or not a Number are skipped; for example a value of 5 with amount
      // 3 becomes 8, and intValue truncates any fraction first.
      for (Object tmp : rows) {
        Object ret = CloudStorageDBHelper.getFieldValue(key, tmp);
        if (ret == null) {
          continue;
        }
        if (ret instanceof Number) {
          Number number = (Number) ret;
          if (CloudStorageDBHelper.setFieldValue(key, tmp, number.intValue() + amount)) {
            error = ((DroiObject) tmp).save();
          }
        }
      }
    } else if (set != null) {
      List setArgs = (List) set.get(0);
      String key = (String) setArgs.get(0);
      Object newValue = setArgs.get(1);
      for (Object tmp : rows) {
        // Each changed row is saved with its own request.
        if (CloudStorageDBHelper.setFieldValue(key, tmp, newValue)) {
          error = ((DroiObject) tmp).save();
        }
      }
    }

    // The returned error comes from the query or from the last save that ran.
    return error;
  }
}
