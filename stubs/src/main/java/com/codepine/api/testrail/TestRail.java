// Stand-in for the TestRail client library (com.codepine.api:testrail-api-java-client): the client with the paged lists
// (offset, limit) of the TestRail API v2 that the served 2.0.1 lacks; the served model classes and JSON modules are used.
package com.codepine.api.testrail;

import com.codepine.api.testrail.model.*;
import com.fasterxml.jackson.databind.JavaType;

import java.util.List;
import java.util.Map;

/**
 * Builds requests from the endpoint, the credentials and an optional application name, and each
 * entity group creates Get, Post or paged requests on the API's v2 paths. The lists of projects,
 * sections, cases, plans, runs, tests and results are paged here: they return a Page whose items
 * come from the answer's named field or from a bare array. Offset and limit are sent as query
 * parameters, so projects().list(0, 250) asks for get_projects&offset=0&limit=250. The library's
 * own list requests for these give a java.util.List instead, while suites, users and the field,
 * type, status and priority lists stay plain lists here too.
 */
public class TestRail {
  private final String myBaseApiUrl;
  private final String myUsername;
  private final String myPassword;
  private final String myApplicationName;

  private TestRail(String endPoint, String username, String password, String applicationName) {
    myBaseApiUrl = (endPoint.endsWith("/") ? endPoint : endPoint + "/") + "index.php?/api/v2/";
    myUsername = username;
    myPassword = password;
    myApplicationName = applicationName;
  }

  public static Builder builder(String endPoint, String username, String password) {
    return new Builder(endPoint, username, password);
  }

  String getBaseApiUrl() { return myBaseApiUrl; }
  String getUsername() { return myUsername; }
  String getPassword() { return myPassword; }
  String getApplicationName() { return myApplicationName; }

  private static JavaType type(Class<?> aClass) {
    return Request.JSON.getTypeFactory().constructType(aClass);
  }

  private static JavaType listOf(Class<?> aClass) {
    return Request.JSON.getTypeFactory().constructCollectionType(List.class, aClass);
  }

  public static class Builder {
    private final String myEndPoint;
    private final String myUsername;
    private final String myPassword;
    private String myApplicationName;

    private Builder(String endPoint, String username, String password) {
      myEndPoint = endPoint;
      myUsername = username;
      myPassword = password;
    }

    public Builder applicationName(String applicationName) {
      myApplicationName = applicationName;
      return this;
    }

    public TestRail build() {
      return new TestRail(myEndPoint, myUsername, myPassword, myApplicationName);
    }
  }

  /** A GET of one entity or of a whole list. */
  class Get<T> extends Request<T> {
    Get(String restPath, JavaType type) {
      super(TestRail.this, Method.GET, restPath, type);
    }
  }

  /** A POST whose body is the given entity. */
  class Post<T> extends Request<T> {
    private final Object myContent;
    private final Object mySupplement;

    Post(String restPath, Object content, JavaType type, Object supplement) {
      super(TestRail.this, Method.POST, restPath, type);
      myContent = content;
      mySupplement = supplement;
    }

    @Override
    Object getContent() {
      return myContent;
    }

    @Override
    Object getSupplementForDeserialization() {
      return mySupplement;
    }
  }

  /** A page of a bulk list. */
  class Page<T> extends PageRequest<T> {
    private final Object mySupplement;

    Page(String restPath, Class<T> itemClass, String itemsName, Object supplement) {
      super(TestRail.this, restPath, itemClass, itemsName);
      mySupplement = supplement;
    }

    @Override
    Object getSupplementForDeserialization() {
      return mySupplement;
    }
  }

  public Projects projects() {
    return new Projects();
  }

  public class Projects {
    public Get get(int projectId) { return new Get(projectId); }
    public List list() { return new List(); }
    public List list(int offset, int limit) { List list = new List(); list.offset(offset).limit(limit); return list; }

    public class Get extends TestRail.Get<Project> { Get(int id) { super("get_project/" + id, type(Project.class)); } }

    public class List extends Page<Project> {
      List() { super("get_projects", Project.class, "projects", null); }

      public List isCompleted(Boolean isCompleted) { myParameters.put("is_completed", isCompleted); return this; }
    }
  }

  public Suites suites() {
    return new Suites();
  }

  public class Suites {
    public Get get(int suiteId) { return new Get(suiteId); }
    public List list(int projectId) { return new List(projectId); }

    public class Get extends TestRail.Get<Suite> { Get(int id) { super("get_suite/" + id, type(Suite.class)); } }

    public class List extends TestRail.Get<java.util.List<Suite>> { List(int projectId) { super("get_suites/" + projectId, listOf(Suite.class)); } }
  }

  public Sections sections() {
    return new Sections();
  }

  public class Sections {
    public Get get(int sectionId) { return new Get(sectionId); }
    public List list(int projectId) { return new List(projectId, null); }
    public List list(int projectId, int suiteId) { return new List(projectId, suiteId); }
    public List list(int projectId, int offset, int limit) { List list = list(projectId); list.offset(offset).limit(limit); return list; }
    public List list(int projectId, int suiteId, int offset, int limit) { List list = list(projectId, suiteId); list.offset(offset).limit(limit); return list; }

    public class Get extends TestRail.Get<Section> { Get(int id) { super("get_section/" + id, type(Section.class)); } }

    public class List extends Page<Section> {
      List(int projectId, Integer suiteId) {
        super("get_sections/" + projectId, Section.class, "sections", null);
        myParameters.put("suite_id", suiteId);
      }
    }
  }

  public Cases cases() {
    return new Cases();
  }

  public class Cases {
    public Get get(int caseId, java.util.List<CaseField> caseFields) { return new Get(caseId, caseFields); }
    public List list(int projectId, int suiteId, java.util.List<CaseField> caseFields) { return new List(projectId, suiteId, caseFields); }
    public List list(int projectId, int suiteId, java.util.List<CaseField> caseFields, int offset, int limit) {
      List list = list(projectId, suiteId, caseFields);
      list.offset(offset).limit(limit);
      return list;
    }

    public class Get extends TestRail.Get<Case> {
      private final java.util.List<CaseField> myCaseFields;

      Get(int id, java.util.List<CaseField> caseFields) {
        super("get_case/" + id, type(Case.class));
        myCaseFields = caseFields;
      }

      @Override
      Object getSupplementForDeserialization() { return myCaseFields; }
    }

    public class List extends Page<Case> {
      List(int projectId, int suiteId, java.util.List<CaseField> caseFields) {
        super("get_cases/" + projectId, Case.class, "cases", caseFields);
        myParameters.put("suite_id", suiteId);
      }

      public List setSectionId(Integer sectionId) { myParameters.put("section_id", sectionId); return this; }
      public List sectionId(Integer sectionId) { return setSectionId(sectionId); }
    }
  }

  public Plans plans() {
    return new Plans();
  }

  public class Plans {
    public Get get(int planId) { return new Get(planId); }
    public List list(int projectId) { return new List(projectId); }
    public List list(int projectId, int offset, int limit) { List list = list(projectId); list.offset(offset).limit(limit); return list; }
    public Add add(int projectId, Plan plan) { return new Add(projectId, plan); }
    public AddEntry addEntry(int planId, Plan.Entry entry) { return new AddEntry(planId, entry); }
    public Update update(Plan plan) { return new Update(plan); }

    public class Get extends TestRail.Get<Plan> { Get(int id) { super("get_plan/" + id, type(Plan.class)); } }

    public class List extends Page<Plan> {
      List(int projectId) { super("get_plans/" + projectId, Plan.class, "plans", null); }

      public List isCompleted(Boolean isCompleted) { myParameters.put("is_completed", isCompleted); return this; }
    }

    public class Add extends Post<Plan> { Add(int projectId, Plan plan) { super("add_plan/" + projectId, plan, type(Plan.class), null); } }

    public class AddEntry extends Post<Plan.Entry> {
      AddEntry(int planId, Plan.Entry entry) { super("add_plan_entry/" + planId, entry, type(Plan.Entry.class), null); }
    }

    public class Update extends Post<Plan> { Update(Plan plan) { super("update_plan/" + plan.getId(), plan, type(Plan.class), null); } }
  }

  public Runs runs() {
    return new Runs();
  }

  public class Runs {
    public Get get(int runId) { return new Get(runId); }
    public List list(int projectId) { return new List(projectId); }
    public List list(int projectId, int offset, int limit) { List list = list(projectId); list.offset(offset).limit(limit); return list; }
    public Add add(int projectId, Run run) { return new Add(projectId, run); }

    public class Get extends TestRail.Get<Run> { Get(int id) { super("get_run/" + id, type(Run.class)); } }

    public class List extends Page<Run> {
      List(int projectId) { super("get_runs/" + projectId, Run.class, "runs", null); }

      public List isCompleted(Boolean isCompleted) { myParameters.put("is_completed", isCompleted); return this; }
    }

    public class Add extends Post<Run> { Add(int projectId, Run run) { super("add_run/" + projectId, run, type(Run.class), null); } }
  }

  public Tests tests() {
    return new Tests();
  }

  public class Tests {
    public Get get(int testId) { return new Get(testId); }
    public List list(int runId) { return new List(runId); }
    public List list(int runId, int offset, int limit) { List list = list(runId); list.offset(offset).limit(limit); return list; }

    public class Get extends TestRail.Get<Test> { Get(int id) { super("get_test/" + id, type(Test.class)); } }

    public class List extends Page<Test> { List(int runId) { super("get_tests/" + runId, Test.class, "tests", null); } }
  }

  public Results results() {
    return new Results();
  }

  public class Results {
    public List list(int testId, java.util.List<ResultField> resultFields) { return new List(testId, resultFields); }
    public List list(int testId, java.util.List<ResultField> resultFields, int offset, int limit) {
      List list = list(testId, resultFields);
      list.offset(offset).limit(limit);
      return list;
    }
    public List listForTest(int testId, java.util.List<ResultField> resultFields) { return new List(testId, resultFields); }
    public Add add(int testId, Result result, java.util.List<ResultField> resultFields) { return new Add(testId, result, resultFields); }
    public AddForCase addForCase(int runId, int caseId, Result result, java.util.List<ResultField> resultFields) {
      return new AddForCase(runId, caseId, result, resultFields);
    }
    public AddListForCases addForCases(int runId, java.util.List<Result> results, java.util.List<ResultField> resultFields) {
      return new AddListForCases(runId, results, resultFields);
    }

    public class List extends Page<Result> {
      List(int testId, java.util.List<ResultField> resultFields) { super("get_results/" + testId, Result.class, "results", resultFields); }
    }

    public class Add extends Post<Result> {
      Add(int testId, Result result, java.util.List<ResultField> resultFields) {
        super("add_result/" + testId, result, type(Result.class), resultFields);
      }
    }

    public class AddForCase extends Post<Result> {
      AddForCase(int runId, int caseId, Result result, java.util.List<ResultField> resultFields) {
        super("add_result_for_case/" + runId + "/" + caseId, result, type(Result.class), resultFields);
      }
    }

    public class AddListForCases extends Post<java.util.List<Result>> {
      AddListForCases(int runId, java.util.List<Result> results, java.util.List<ResultField> resultFields) {
        super("add_results_for_cases/" + runId, Map.of("results", results), listOf(Result.class), resultFields);
      }
    }
  }

  public Users users() {
    return new Users();
  }

  public class Users {
    public List list() { return new List(null); }
    public List list(int projectId) { return new List(projectId); }
    public List listUsersByProject(int projectId) { return new List(projectId); }

    public class List extends TestRail.Get<java.util.List<User>> {
      List(Integer projectId) { super(projectId == null ? "get_users" : "get_users/" + projectId, listOf(User.class)); }
    }
  }

  public Statuses statuses() {
    return new Statuses();
  }

  public class Statuses {
    public List list() { return new List(); }

    public class List extends TestRail.Get<java.util.List<Status>> { List() { super("get_statuses", listOf(Status.class)); } }
  }

  public CaseFields caseFields() {
    return new CaseFields();
  }

  public class CaseFields {
    public List list() { return new List(); }

    public class List extends TestRail.Get<java.util.List<CaseField>> { List() { super("get_case_fields", listOf(CaseField.class)); } }
  }

  public CaseTypes caseTypes() {
    return new CaseTypes();
  }

  public class CaseTypes {
    public List list() { return new List(); }

    public class List extends TestRail.Get<java.util.List<CaseType>> { List() { super("get_case_types", listOf(CaseType.class)); } }
  }

  public Priorities priorities() {
    return new Priorities();
  }

  public class Priorities {
    public List list() { return new List(); }

    public class List extends TestRail.Get<java.util.List<Priority>> { List() { super("get_priorities", listOf(Priority.class)); } }
  }

  public ResultFields resultFields() {
    return new ResultFields();
  }

  public class ResultFields {
    public List list() { return new List(); }

    public class List extends TestRail.Get<java.util.List<ResultField>> { List() { super("get_result_fields", listOf(ResultField.class)); } }
  }

  public Milestones milestones() {
    return new Milestones();
  }

  public class Milestones {
    public Get get(int milestoneId) { return new Get(milestoneId); }

    public class Get extends TestRail.Get<Milestone> { Get(int id) { super("get_milestone/" + id, type(Milestone.class)); } }
  }

}
