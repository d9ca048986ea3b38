-- The exam service's tables: every table and column that the client's SQL reads or writes.
create table PersonInfo (CompanyCode varchar(64), IDCard varchar(32), Name nvarchar(50), Birthday varchar(20),
  Gender nvarchar(4), Education nvarchar(20), MobilePhone varchar(32), EMail varchar(100), StartDate datetime,
  EndDate datetime, HourCount int, Remark nvarchar(500));
create table IPConfig (Name nvarchar(50), Number varchar(32), LastTime datetime, IP varchar(100), CompanyCode varchar(64),
  ClientSoftType int, ClientSoftVersion varchar(20), IsTrialUser int, Score int, ExamId varchar(64), BatchNumber varchar(64));
create table Message (ID int identity primary key, MessageContent nvarchar(1000), MessageTime datetime);
create table News (ID int identity primary key, NewsType varchar(10), Title nvarchar(200), NewsTime datetime, Content nvarchar(max));
create table ContactUs (ContactContent nvarchar(500), ContactTime datetime);
create table ProductInfo (ProductId varchar(32), ProName nvarchar(100), Price decimal(10,2), DiscountPrice decimal(10,2),
  ProDesc varchar(10), OrderId int);
create table Version (ScrollText nvarchar(500));
create table TrialSectionExamInfo (DirName nvarchar(100), SectionName nvarchar(100), SectionNumber varchar(64), SortIndex int, TimeLength int);
create table SectionExamInfo (DirName nvarchar(100), SectionName nvarchar(100), SectionNumber varchar(64), SortIndex int, TimeLength int);
create table TrialSectionSubject (SubjectIndex int, SectionNumber varchar(64), SubjectID varchar(64), CorrectAnswer nvarchar(4),
  Content nvarchar(max), OptionA nvarchar(500), OptionB nvarchar(500), OptionC nvarchar(500), OptionD nvarchar(500), Remark nvarchar(1000));
create table SectionSubject (SubjectIndex int, SectionNumber varchar(64), SubjectID varchar(64), CorrectAnswer nvarchar(4),
  Content nvarchar(max), OptionA nvarchar(500), OptionB nvarchar(500), OptionC nvarchar(500), OptionD nvarchar(500), Remark nvarchar(1000));
create table StudentExam (ExamID varchar(64), StudentNumber varchar(32), StartTime datetime, CommitTime datetime, BatchNumber varchar(64),
  Score int, ExamType varchar(4), WeiZuo int, ExamRemark nvarchar(200), CompanyCode varchar(64), ClientSoftType int,
  ClientSoftVersion varchar(20), IsTrialUser int);
create table StudentExamResult (BatchNumber varchar(64), ExamID varchar(64), SubjectID varchar(64), Result int, ExamAnswer int,
  CompanyCode varchar(64));
create table exception (examID varchar(64), softVersion varchar(50), mobileInfo varchar(200), exceptionDetail nvarchar(max), createTime datetime);
create table AliPayOrder (CompanyCode varchar(64), IDCard varchar(32), productId varchar(32), TradeNo varchar(64), createDateTime datetime,
  proDesc varchar(10), phoneNo varchar(32), resultStatus varchar(10), modifyDateTime datetime);
