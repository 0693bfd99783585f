-- Schema and seed data of the data-service stand-in (H2, MSSQLServer mode); names as the app's SQL spells them.
CREATE TABLE [User](ID INT IDENTITY PRIMARY KEY, DomainName NVARCHAR(50) NOT NULL UNIQUE, UserPwd NVARCHAR(50) NOT NULL,
  UserName NVARCHAR(50), Department NVARCHAR(50), PowerClass INT DEFAULT 0, UserState INT DEFAULT 0,
  DynamicToken NVARCHAR(64), PushToken NVARCHAR(200));
CREATE TABLE OA_UserLeader(ID INT IDENTITY PRIMARY KEY, UserID INT NOT NULL, LeaderID INT NOT NULL);
CREATE TABLE OA_SignInSite(ID INT IDENTITY PRIMARY KEY, SiteName NVARCHAR(100), SiteCord NVARCHAR(100));
CREATE TABLE OA_ClientFile(ID INT IDENTITY PRIMARY KEY, versionName NVARCHAR(20), versionDescription NVARCHAR(500),
  ClientCategory INT, FileData VARBINARY);
CREATE TABLE OA_SignInEveryHour(ID INT IDENTITY PRIMARY KEY, UserID INT NOT NULL, SignInDateTime DATETIME NOT NULL,
  SignInStyle INT DEFAULT 0, SignInAddress NVARCHAR(200), WorkContent NVARCHAR(1000), UserState INT DEFAULT 0);
CREATE TABLE OA_WorkflowSchema(ID INT PRIMARY KEY, ywlxName NVARCHAR(50));
CREATE TABLE OA_Workflow(ID INT IDENTITY PRIMARY KEY, TransactionCategory INT, ChildID INT, TransactionState INT DEFAULT 0,
  TransactionSummary NVARCHAR(4000), CreateUserID INT, CreateDateTime DATETIME, CurrentStep INT DEFAULT 0, TotalStep INT DEFAULT 0);
CREATE TABLE OA_WorkflowSteps(ID INT IDENTITY PRIMARY KEY, WorkflowID INT, FromUserID INT, FromDatetime DATETIME,
  ToUserID INT, StepsSummary NVARCHAR(200), StepIndex INT, StepResult NVARCHAR(1000));
CREATE TABLE OA_WorkflowChild_AskForLeave(ID INT IDENTITY PRIMARY KEY, WF_ID INT, afl_content NVARCHAR(1000),
  afl_Category INT DEFAULT 0, start_time DATETIME, end_time DATETIME);
CREATE TABLE OA_WorkflowChild_BusinessTrip(ID INT IDENTITY PRIMARY KEY, WF_ID INT, btp_content NVARCHAR(1000),
  start_address NVARCHAR(200), end_address NVARCHAR(200), start_time DATETIME, end_time DATETIME);
CREATE TABLE OA_WorkOvertime(ID INT IDENTITY PRIMARY KEY, WF_ID INT, wot_Content NVARCHAR(1000), wot_Address NVARCHAR(200),
  StartTime DATETIME, EndTime DATETIME);

INSERT INTO [User](ID, DomainName, UserPwd, UserName, Department, PowerClass, UserState) VALUES
  (1, 'zhangsan', '123456', '张三', '技术部', 1, 0),
  (2, 'lisi', '123456', '李四', '技术部', 2, 0),
  (3, 'wangwu', '123456', '王五', '总经理办公室', 3, 0);
ALTER TABLE [User] ALTER COLUMN ID RESTART WITH 4;
INSERT INTO OA_UserLeader(UserID, LeaderID) VALUES (1, 2), (1, 3), (2, 3);
INSERT INTO OA_WorkflowSchema(ID, ywlxName) VALUES (15, '出差申请'), (16, '加班申请'), (22, '请假申请');
INSERT INTO OA_SignInSite(SiteName, SiteCord) VALUES ('公司总部', '118.796877,32.060255');
INSERT INTO OA_ClientFile(ID, versionName, versionDescription, ClientCategory, FileData)
  VALUES (1, '1.0', '首个版本', 1, STRINGTOUTF8('APK-1.0'));
ALTER TABLE OA_ClientFile ALTER COLUMN ID RESTART WITH 2;
